/*
 * Wraps a comment history document as a project-dependant object. Its project is found by
 * following the two-step link ProjectStateHistory.Project.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class CommentHistory extends ProjectDependantImpl
{
	protected Document document;

	public CommentHistory(Document commentHistory)
	{
		super(commentHistory);
		// This holds the same document reference as the inherited bobData.
		document = commentHistory;
	}

	/**
	 * Get the project via the linked project state history, or null if access is denied.
	 */
	@Override
	public Project getProject()
	{
		try
		{
			return new Project(bobData.followLinks("ProjectStateHistory.Project", false, false, true, false));
		}
		catch (AccessException ex)
		{
			return null;
		}
		catch (DataNotFoundException ex)
		{
			// A link that cannot be resolved is raised as an unchecked exception, while denied
			// access yields null.
			throw new RuntimeException("Broken link from '" + bobData + "' via" + " ProjectStateHistory.Project");
		}
	}
}

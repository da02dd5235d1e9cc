/*
 * Creates a project's first Solution document from its Category2 value, but only when the project
 * has a Solutions field holding no entries yet. The solution gets 100 percent and is linked back
 * to the project. After the save, the project is reloaded and its open view, if any, is
 * redisplayed.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;

public class SolutionUtils {

	public static void createInitialSolution(Document project) {
		if (project != null) {
			
			// Returns when Solutions has no value at all or already holds one or more entries, so
			// an existing solution is never duplicated.
			if (!project.hasValue("Solutions")
				|| project.collectionValue("Solutions").size()>=1) 
				return;

			Application application = project.getApplication();

			// get the document template for solution
			DocumentTemplate solutionTemplate = application.getTemplate( "Solution" );
			if (solutionTemplate != null && !project.getValue("Category2").isNull()) {
				// the category gives the solution
				String solution = project.stringValue("Category2");

				Document solutionDoc = application.create( "Solution" );
				solutionDoc.setValue("Project", project.createDocumentLink());
				solutionDoc.setValue("Solution", solution);
				solutionDoc.setValue("Percent", 100.0);
				// A failed save is logged, and the view is still redisplayed afterwards.
				try {
					solutionDoc.save(true);
					project.reload();
				} catch (DatastoreException ex) {
					application.log(ex);
				} catch (ApplicationException ex) {
					application.log(ex);
				}
				View projectView = application.getViewManager()
					.getViewForDocument(project.createDocumentLink());
				if (projectView != null)
					projectView.redisplay();
			}
		}
	}
	
}

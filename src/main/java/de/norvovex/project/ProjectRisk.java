/*
 * Finds the owning project by following the path ProjectReport.Project in one followLinks call,
 * with no empty-value check first. Denied access yields null; missing data becomes an unchecked
 * exception naming the path.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public	class ProjectRisk
	extends ProjectDependantImpl {
	
	
	
	
	/**
	 *	Constructor.
	 */
	public	ProjectRisk( Document bobData ) {
		super( bobData );
	}
	
	
	
	
	/**
	 *	Gets the project to which this object belongs.
	 */
	@Override
	public	Project getProject() {
		try {
			return new Project( bobData.followLinks(
				"ProjectReport.Project", false, false, true, false ) );
		}
		catch( AccessException accessException ) {
			return null;
		}
		catch( DataNotFoundException dnfException ) {
			throw new RuntimeException( "Broken link from '"
			+ bobData + "' via"
			+ " ProjectReport.Project"
			);
		}
	}
	
	
}

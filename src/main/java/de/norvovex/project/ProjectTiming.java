/*
 * Finds the project a timing belongs to, reading the Project link when it is set. When the link is
 * empty, getProject derives the top project from the JobA link and writes it into the Project
 * field. That write means the next call takes the direct path. Denied access returns null, and
 * missing data on the direct link throws unchecked.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public	class ProjectTiming
	extends ProjectDependantImpl {
	
	
	
	
	/**
	 *	Constructor.
	 */
	public	ProjectTiming( Document bobData ) {
		super( bobData );
	}
	
	
	
	
	/**
	 *	Gets the project to which this object belongs.
	 */
	@Override
	public	Project getProject() {
		
		if( !bobData.getValue( "Project" ).isNull() ) {
			
			try {
				return new Project( bobData.followLink( "Project", false ) );
			}
			catch( AccessException accessException ) {
				return null;
			}
			catch( DataNotFoundException dnfException ) {
				throw new RuntimeException( "Broken link from '"
				+ bobData + "' via"
				+ " Project"
				);
			}
			
		}
		
		// no project set yet: derive the top project from JobA and store it
		try {
			
			// The path goes JobA, then that job's project, then the project's top project. The
			// link is only set on the document here, and no save is made. Any BsmException on this
			// path is logged and gives null.
			Job jobA = new Job( bobData.followLink( "JobA", false ) );
			Project projectA = new Project( jobA.getProject( false ) );
			Document top = projectA.getTopProject();
			
			bobData.setValue( "Project", top.createDocumentLink() );
			
			return new Project( top );
			
		} catch( BsmException ex ) {
			
			application.log( ex );
			
			return null;
			
		}
		
	}
	
	
}

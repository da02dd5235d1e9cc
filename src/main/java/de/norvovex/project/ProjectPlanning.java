/*
 * Finds the owning project in two steps, from the Job link and then from that job's Project link.
 * An empty Job value, an unresolved job or a denied access yields null. A missing linked document
 * raises an unchecked exception naming the path.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public	class ProjectPlanning
	extends ProjectDependantImpl {
	
	
	
	
	/**
	 *	Constructor.
	 */
	public	ProjectPlanning( Document bobData ) {
		super( bobData );
	}
	
	
	
	
	/**
	 *	Gets the project to which this object belongs.
	 */
	@Override
	public	Project getProject() {
		
		if( !bobData.getValue( "Job" ).isNull() ) {
		
			try {
				Document job = bobData.followLink( "Job", false );
				if( job == null ) {
					return null;
					} else {
					return new Project( job.followLink( "Project", false ) );
				}
			}
			catch( AccessException accessException ) {
				return null;
			}
			catch( DataNotFoundException dnfException ) {
				// Missing data on either link ends up here and is rethrown unchecked, with the
				// document text in the message.
				throw new RuntimeException( "Broken link from '"
				+ bobData + "' via"
				+ " Job.Project"
				);
			}
	
		}
		return null;
		
	}
	
	
}

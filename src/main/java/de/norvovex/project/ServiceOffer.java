/*
 * Finds the owning project of an offer by following the path OfferHeader.Project in one
 * followLinks call. Denied access returns null; missing data becomes an unchecked exception naming
 * the path.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Business object for the offer document.
 */
public class ServiceOffer 
	extends ProjectDependantImpl {

	/**
	 *	Constructor.
	 */
	public	ServiceOffer( Document bobData ) {
		super( bobData );
	}
	
	/**
	 *	Gets the project to which this object belongs.
	 */
	@Override
	public	Project getProject() {
		try {
			return new Project( bobData.followLinks(
				"OfferHeader.Project", false, false, true, false ) );
		}
		catch( AccessException accessException ) {
			return null;
		}
		catch( DataNotFoundException dnfException ) {
			throw new RuntimeException( "Broken link from '"
			+ bobData + "' via"
			+ " OfferHeader.Project"
			);
		}
	}
}

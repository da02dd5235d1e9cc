/*
 * Carries the one travel document that startTravelWorkflow reads and starts a workflow for.
 */
package de.norvovex.tracking.travel;

import com.infodesire.v20.document.Document;

public class TravelRequest {

	
	public Document travelDoc;
}

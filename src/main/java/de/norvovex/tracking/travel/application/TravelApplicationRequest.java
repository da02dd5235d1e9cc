/*
 * The input for startTravelApplication, filled by the view action: the application document, its
 * begin date and status, the employee, and an optional linked foreign invoice.
 */
package de.norvovex.tracking.travel.application;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel2.constants.TravelApplicationStatus;

public class TravelApplicationRequest {

		
		public Document foreignInvoice;
		
		public Document travelApplicationDoc;
		
		public DateTime travelBeginDate;
		
		public TravelApplicationStatus currentStatus;
		
		/**
		 * Employee to whom the travel application belongs
		 */
		public Document employee;
}

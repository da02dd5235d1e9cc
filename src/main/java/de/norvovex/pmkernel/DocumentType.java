/*
 * Holds document type names as string constants that are passed to queries; for example, Job
 * queries TIME_BIT to find the times tracked on it.
 */
package de.norvovex.pmkernel;

/**
 * Names of the document types that the kernel reads and creates.
 */
public class DocumentType {

	/** A single tracked time of an employee on a job. */
	public static final String TIME_BIT = "TimeBit";

	/** A time tracking entry as it is entered. */
	public static final String TIME_TRACKING = "TimeTracking";

	/** A time tracking entry that was booked. */
	public static final String TIME_TRACKING_DONE = "TimeTrackingDone";

	/** A block of offer lines. */
	public static final String OFFER_BLOCK = "OfferBlock";

	/** A grouping position of offer lines. */
	public static final String OFFER_GROUPING_POSITION = "OfferGroupingPosition";

	/**
	 * The private constructor keeps the class from being instantiated, because it only holds
	 * constants.
	 */
	private DocumentType() {
	}
}

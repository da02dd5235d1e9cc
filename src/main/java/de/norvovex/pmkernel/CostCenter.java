/*
 * Cost center data with read and write access: description, booking id, short text, note, and a
 * validity period given by begin and end dates.
 */
package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A cost center.
 */
public interface CostCenter extends Entity {

	String getDescription();

	void setDescription( String description );

	String getBookingID();

	void setBookingID( String bookingID );

	Date getValidBeginDate();

	void setValidBeginDate( Date validBeginDate );

	Date getValidEndDate();

	void setValidEndDate( Date validEndDate );

	String getShortText();

	void setShortText( String shortText );

	String getNote();

	void setNote( String note );
}

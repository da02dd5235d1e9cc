/*
 * Rounds booked hours up to a project's billing interval, working in minutes and returning a new
 * Value.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Billing rules of projects.
 */
public class BillingUtils {

	/**
	 * Rounds an assessable time (hours) up to the project's billing interval (field
	 * BillingInterval, in minutes). Without a project, an interval or a time, the time is
	 * returned as it is; null stays null.
	 */
	public static Value roundAssessableTime( Value assessableTime, Document project ) {
		if ( assessableTime == null || assessableTime.isNull() || project == null )
			return assessableTime;
		if ( !project.hasValue( "BillingInterval" ) || project.getValue( "BillingInterval" ).isNull() )
			return assessableTime;
		double interval = project.doubleValue( "BillingInterval" );
		// A zero or negative interval leaves the time unchanged, which also keeps the division
		// below from using zero.
		if ( interval <= 0 )
			return assessableTime;
		double minutes = assessableTime.doubleValue() * 60.0;
		// A small tolerance keeps exact multiples (e.g. 0.5 h at 15 min) from being rounded up.
		double units = Math.ceil( minutes / interval - 1e-9 );
		// Example: 0.4 h at 15 min gives 24 minutes, which is 1.6 units, rounded up to 2, so the
		// result is 2 * 15 / 60 = 0.5 h.
		return new Value( units * interval / 60.0 );
	}
}

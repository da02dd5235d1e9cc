/*
 * Holds the team calendar's first and last day, both aligned with setMidnight(false), and keeps
 * the end at or after the start. Every read or change runs under the instance lock.
 */
package de.norvovex.calendar;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.util.DateTime;

/**
 * The range the team calendar shows. One instance is shared by every user of the application;
 * it starts with the two weeks beginning today.
 */
public class TeamCalendarConfig implements ApplicationComponent {

	/** Days shown when nothing else is set. */
	public static final int DEFAULT_DAYS = 14;

	private final Application application;

	private DateTime start;

	private DateTime end;

	public TeamCalendarConfig( Application application ) {
		this.application = application;
		start = application.now();
		start.setMidnight( false );
		// DEFAULT_DAYS - 1 because both ends count: today plus 13 more days makes 14 days.
		end = start.addDays( DEFAULT_DAYS - 1 );
	}

	public Application getApplication() {
		return application;
	}

	public synchronized DateTime getStart() {
		// Returns a new DateTime object rather than the field itself.
		return new DateTime( start );
	}

	/**
	 * Sets the first day shown. An end before it is moved to keep the number of days shown.
	 */
	public synchronized void setStart( DateTime start ) {
		// Example: for the 1st to the 14th, days is 13. A new start on the 20th moves the end to
		// 13 days after it, keeping 14 days, while a new start on the 5th leaves the end on the
		// 14th.
		int days = this.start.daysTill( end );
		this.start = new DateTime( start );
		this.start.setMidnight( false );
		if ( end.compare( this.start ) < 0 )
			end = this.start.addDays( days );
	}

	public synchronized DateTime getEnd() {
		return new DateTime( end );
	}

	/**
	 * Sets the last day shown; not before the first.
	 */
	public synchronized void setEnd( DateTime end ) {
		DateTime day = new DateTime( end );
		day.setMidnight( false );
		// An end before the start is clamped to the start, which leaves a one-day range.
		this.end = day.compare( start ) < 0 ? new DateTime( start ) : day;
	}
}

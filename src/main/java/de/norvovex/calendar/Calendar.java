/*
 * Answers, from a Calendar document and the Projectile holiday lookup, whether a date is a working
 * day for an employee and how many working days a date range holds. isWorkingDay combines the
 * weekday rule of EmployeeDocument with the holiday share returned for the document's Filiale.
 * getWorkingDays adds up its answers day by day.
 */
package de.norvovex.calendar;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.projectile.Projectile;

/**
 * Working days of a Calendar document (key Filiale; WorkingDaysWeek, WorkingHoursDay): the first
 * WorkingDaysWeek days from Monday are working days, less the holidays of the Filiale.
 */
public class Calendar {

	/** isWorkingDay: a full working day. */
	public static final int FULL_WORKING_DAY = 0;

	/** isWorkingDay: half a working day (a half holiday). */
	public static final int HALF_WORKING_DAY = 1;

	/** isWorkingDay: no working day (weekend or holiday). */
	public static final int NO_WORKING_DAY = 2;

	private final Document document;

	public Calendar( Document document ) {
		this.document = document;
	}

	public String getFiliale() {
		return document.stringValue( "Filiale" );
	}

	public double getWorkingHoursDay() {
		return document.doubleValue( "WorkingHoursDay" );
	}

	public double getWorkingDaysWeek() {
		return document.doubleValue( "WorkingDaysWeek" );
	}

	/**
	 * FULL_WORKING_DAY, HALF_WORKING_DAY or NO_WORKING_DAY for the employee on the date.
	 */
	public int isWorkingDay( Projectile projectile, Document employee, DateTime date ) {
		// Weekdays are checked before holidays, so no holiday is looked up for a day outside the
		// working week.
		if ( !EmployeeDocument.isWorkingWeekday( date.get( java.util.Calendar.DAY_OF_WEEK ), getWorkingDaysWeek() ) )
			return NO_WORKING_DAY;
		double holiday = projectile.isHoliday( getFiliale(), employee, new PureDate( date.getTime() ), null, null );
		// The holiday share is read as a fraction: 1.0 or more is a full holiday, and any share
		// above 0 and below 1, such as 0.5, is a half one.
		if ( holiday >= 1.0 )
			return NO_WORKING_DAY;
		if ( holiday > 0 )
			return HALF_WORKING_DAY;
		return FULL_WORKING_DAY;
	}

	/**
	 * Working days from begin to end (both days included); half working days count one half.
	 */
	public double getWorkingDays( Projectile projectile, Document employee, DateTime begin, DateTime end ) {
		double result = 0;
		DateTime day = new DateTime( begin );
		day.setMidnight( false );
		DateTime last = new DateTime( end );
		last.setMidnight( false );
		// Example: Monday to Friday in a five-day week with a half holiday on Wednesday gives 4.5;
		// an end before the begin gives 0.
		while ( day.compare( last ) <= 0 ) {
			int kind = isWorkingDay( projectile, employee, day );
			if ( kind == FULL_WORKING_DAY )
				result += 1.0;
			else if ( kind == HALF_WORKING_DAY )
				result += 0.5;
			day = day.addDays( 1 );
		}
		return result;
	}
}

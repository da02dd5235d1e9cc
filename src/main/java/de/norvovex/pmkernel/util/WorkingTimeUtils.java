/*
 * Compares a planned booking with the limits in the employee's Calendar. For yearly limits it sums
 * the absences with the same presence over the calendar year of the date.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.util.DateList;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.Projectile;

import java.util.Date;

/**
 * Rules for booking working times.
 */
public class WorkingTimeUtils {

	/**
	 * Whether booking the given hours of the presence on the date would exceed the limit of the
	 * employee's calendar. A short absence (MISC_SHORT) is limited per booking by
	 * getMaxMiscShortAbsenceDuration (hours). Other kinds with a yearly limit in days
	 * (getVacationLimit) count the days already booked in the calendar year of the date (half-day
	 * bookings as half a day, hour bookings in days of the calendar's hours per day) plus this
	 * booking, in such days. Kinds without a limit, and unknown presences, never exceed.
	 */
	public static boolean vacationLimitExceeded( Projectile projectile, Employee employee, String presence,
		Date date, double hours ) {

		WorkingTimeType type;
		try {
			type = WorkingTimeType.forName( presence );
		} catch( ClassNotFoundException ex ) {
			return false;
		}
		Calendar calendar = employee.getCalendar();
		if ( calendar == null )
			return false;

		if ( type == WorkingTimeType.MISC_SHORT ) {
			Double max = calendar.getMaxMiscShortAbsenceDuration();
			// Checked per booking only, with a strict comparison: max 2.0 and hours 2.0 gives
			// false, while hours 2.5 gives true.
			return max != null && hours > max.doubleValue();
		}

		Double limit = calendar.getVacationLimit( type );
		if ( limit == null )
			return false;

		// Both bounds keep the time of day of date: 15 March 10:30 yields 1 January 10:30 to 31
		// December 10:30, in the default time zone.
		java.util.Calendar yearStart = java.util.Calendar.getInstance();
		yearStart.setTime( date );
		yearStart.set( java.util.Calendar.DAY_OF_YEAR, 1 );
		java.util.Calendar yearEnd = (java.util.Calendar) yearStart.clone();
		yearEnd.set( java.util.Calendar.MONTH, java.util.Calendar.DECEMBER );
		yearEnd.set( java.util.Calendar.DAY_OF_MONTH, 31 );

		double days = 0;
		double hoursPerDay = calendar.getWorkingHoursDay();
		DateList<WorkingTime> absences = employee.findAbsences( yearStart.getTime(), yearEnd.getTime() );
		for ( WorkingTime absence : absences.values() ) {
			// Absences match on the exact presence text. With 8 hours per day, a 4-hour booking
			// counts as 0.5 days; a calendar with zero hours per day counts it as a whole day.
			if ( presence.equals( absence.getPresence() ) )
				days += absence.getMode() == WorkingTimeMode.HALF_DAY ? 0.5
					: absence.getMode() == WorkingTimeMode.HOURS && hoursPerDay > 0 ? absence.getDuration() / hoursPerDay : 1.0;
		}
		days += hoursPerDay > 0 ? hours / hoursPerDay : 1.0;
		// Reaching the limit is allowed: limit 30, with 29 days booked plus 8 hours on an 8-hour
		// day, gives 30, which is not exceeded.
		return days > limit.doubleValue();
	}
}

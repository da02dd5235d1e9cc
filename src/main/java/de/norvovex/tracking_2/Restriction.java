/*
 * Filters requested time periods for one day against configured rules. Allow windows per day type
 * keep only their overlap, and deny windows per day type are removed. Named special rules either
 * cap the daily duration or drop all time until the month's required hours are met. Rules are set
 * up with allow, deny and setSpecial, then restrict applies them in the order allow, deny, special
 * and returns what remains. Dropped parts are reported through the time tracker's addMessage when
 * showMessages is true: as errors for allow and deny, as warnings for special rules. The stored
 * allow and deny windows are shared between calls and are moved to the requested day before each
 * use.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.pmkernel.Calendar;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.util.WorkingTimeUtils;
import de.norvovex.project.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Restriction
    implements TimeTrackerConstants
{
    /**
     * Windows keyed by day type, where one day type may collect several windows. restrict calls
     * setDay on these stored TimePeriods, so after a call they carry that call's date.
     */
    private Map<DayType, TimePeriods> allow, deny;

    /**
     * Special rule names in the order they were added; specialRestrict runs them in this order and
     * skips null and NONE.
     */
    private List<String> special;

    /**
     * Supplies the application for captions, the employee, the projectile and the calendar, and
     * receives the messages.
     */
    private TimeTrackerBase timeTracker;


    public Restriction( TimeTrackerBase timeTracker )
    {
        this.allow = new HashMap<DayType, TimePeriods>();
        this.deny = new HashMap<DayType, TimePeriods>();
        this.special = new ArrayList<String>();
        this.timeTracker = timeTracker;
    }


    public void allow( DayType dayType, TimePeriod period )
    {
        DateTime start = period.getStart();
        DateTime end = period.getEnd();

        // Stores a new TimePeriod built from the argument's start and end, not the argument object
        // itself.
        period = new TimePeriod( start, end );

        // The window list for a day type is created on first use and then appended to, so repeated
        // calls for one day type accumulate windows.
        TimePeriods p = allow.get( dayType );
        if ( p == null )
        {
            p = new TimePeriods();
            allow.put( dayType, p );
        }
        p.add( period );
    }


    public void deny( DayType dayType, TimePeriod period )
    {
        DateTime start = period.getStart();
        DateTime end = period.getEnd();

        // As in allow, the stored entry is a new TimePeriod made from the argument's start and
        // end, appended to the list for its day type.
        period = new TimePeriod( start, end );

        TimePeriods p = deny.get( dayType );
        if ( p == null )
        {
            p = new TimePeriods();
            deny.put( dayType, p );
        }
        p.add( period );
    }


    public TimePeriods restrict( TimePeriods periods, Day dependent, TTType periodType, String periodName )
    {
        // Same as the full form with messages switched on.
        return restrict( periods, dependent, periodType, periodName, true );
    }


    public TimePeriods restrict( TimePeriods periods, Day dependent, TTType periodType, String periodName,
                                 boolean showMessages )
    {
        Application application = timeTracker.getApplication();

        DateTime date = dependent.getDay();
        int year = date.get( java.util.Calendar.YEAR );
        int day = date.get( java.util.Calendar.DAY_OF_YEAR );

        TimePeriods allowed;

        allowed = new TimePeriods();
        // Set on the first allow entry whatever its day type. Once any allow window exists, a day
        // that matches none of the allow types keeps no time at all.
        boolean allowListed = false;
        Iterator<DayType> allowTypes = allow.keySet().iterator();

        String vacationExceededMessage = "";

        while ( allowTypes.hasNext() )
        {
            allowListed = true;
            DayType dayType = allowTypes.next();

            if ( dependent.isDayType( dayType ) )
            {
                // Employee data is rebuilt for each matching day type so the vacation limit can be
                // checked for periodName with the requested hours.
                Employee employee = new Employee( timeTracker.getEmployee() );
                de.norvovex.pmkernel.Employee employeeEnt = new EmployeeDocument( employee.getDocument() );
                // When the limit is exceeded, this day type adds no window, so its part of the
                // periods is rejected below. The prepared text is then appended to that rejection
                // message.
                if ( WorkingTimeUtils.vacationLimitExceeded( timeTracker.getProjectile(), employeeEnt, periodName,
                                                             date.getTime(), periods.getTimeInHours() ) )
                {
                    String presence = application.getCaption( "Value.Presence", periodName );

                    if ( periodName.equals( WorkingTimeType.MISC_SHORT.toString() ) )
                    {
                        Calendar calendar = employeeEnt.getCalendar();
                        Double max = calendar.getMaxMiscShortAbsenceDuration();

                        // Without a configured maximum the message keeps its previous value, which
                        // may be empty.
                        if ( max != null )
                        {
                            vacationExceededMessage =
                                new LocalizedString(
                                                     "TimeTracker",
                                                     "Duration for $0 must not exceed $1 h",
                                                     presence,
                                                     "" + max.doubleValue() ).toString( application );
                        }
                    }
                    else
                    {
                        vacationExceededMessage =
                            new LocalizedString( "TimeTracker", "Vacation entitlement for $0 has been exceeded",
                                                 presence ).toString( application );
                    }

                    continue;
                }

                TimePeriods p = allow.get( dayType );
                // Moves the shared windows onto the requested date before intersecting, since they
                // still carry the date set by the previous call.
                p.setDay( year, day );
                TimePeriods cut = periods.cut( p );
                if ( cut != null )
                    allowed.add( cut );
            }
        }

        if ( allowListed )

        {
            // The part of the request that lies outside every matched allow window.
            TimePeriods restricted = periods.cutOut( allowed );
            if ( restricted != null && restricted.getTimeInHours() != 0 && showMessages )
            {
                String periodCaption = application.getCaption( "Value.Presence", periodName );
                // Job periods are named by periodName itself; other types use the presence
                // caption.
                if ( periodType == TTType.JOB )
                    periodCaption = periodName;

                timeTracker.addMessage( date, LogLevel.ERROR, new LocalizedString( null, application.getCaption(
                                                                                                                 "TimeTracker",
                                                                                                                 "Unable to add period" )
                    + " " + periodCaption + " " + application.getCaption( "TimeTracker", "during period" ) + " "
                    + restricted + ": " + application.getCaption( "TimeTracker", "Not Allowed" ) + " <br>"
                    + vacationExceededMessage ) );
            }

            // From here on, deny and special rules only see the allowed overlap.
            periods = allowed;
        }

        Iterator<DayType> denyTypes = deny.keySet().iterator();
        while ( denyTypes.hasNext() )
        {
            DayType dayType = denyTypes.next();

            if ( dependent.isDayType( dayType ) )
            {
                TimePeriods p = deny.get( dayType );
                p.setDay( year, day );
                // Copies the periods before removing the deny windows, then subtracts the
                // remainder from the copy to get exactly the denied part for the message. For
                // example, a request of 08:00-12:00 with a denial of 11:00-12:00 leaves
                // 08:00-11:00 and reports 11:00-12:00.
                TimePeriods cut = new TimePeriods();
                cut.add( periods );
                periods = periods.cutOut( p );
                cut = cut.cutOut( periods );
                if ( cut.getTimeInHours() != 0 && showMessages )
                {
                    String periodCaption = application.getCaption( "Value.Presence", periodName );
                    if ( periodType == TTType.JOB )
                        periodCaption = periodName;

                    timeTracker.addMessage( date, LogLevel.ERROR,
                                            new LocalizedString( null, application.getCaption( "TimeTracker",
                                                                                               "Unable to add period" )
                                                + " " + periodCaption + " " + application.getCaption( "TimeTracker",
                                                                                                      "during period" )
                                                + " " + cut + ": "
                                                + application.getCaption( "TimeTracker", "Denied" ) ) );
                }
            }
        }

        // Special rules run last, on whatever allow and deny left.
        periods = specialRestrict( periods, periodType, periodName, dependent, showMessages );
        return periods;
    }


    /**
    * adds a new special restriction
    *
    * @param special
    *            the name of the special restriction to add
    */
    public void setSpecial( String special )
    {
        // Names accumulate, so a name added twice is applied twice.
        this.special.add( special );
    }


    private TimePeriods specialRestrict( TimePeriods periods, TTType type, String name, Day dependent,
                                         boolean showMessages )
    {
        Application application = timeTracker.getApplication();

        for ( int i = 0; i < special.size(); i++ )
        {
            String specialName = special.get( i );

            // Names that match neither branch below change nothing.
            if ( specialName != null && !specialName.equals( "NONE" ) )

            {
                if ( specialName.equals( "Duration_Max_PD" ) )
                {
                    TimePeriods current = dependent.getTimePeriodsFor( type, name );
                    // The limit is in minutes for one day. actualTime adds the minutes already
                    // recorded for this type and name to the unfixed hours converted to minutes.
                    double maxTime = timeTracker.workingHoursDay() * 60;
                    double actualTime = current.getTimeInMinutes() + dependent.getUnfixedTime( type, name ) * 60;

                    TimePeriod period, addPeriod = null;

                    int j;
                    // Walks the periods in stored order until one would push the total past the
                    // limit; reaching the limit exactly is still allowed. With a limit of 480 and
                    // 450 minutes used, a 09:00-10:00 period gives 510 > 480, so a copy
                    // 09:00-09:30 is made. With 480 already used, a 30 minute period leaves
                    // nothing and no copy is made.
                    for ( j = 0; j < periods.periodCount(); j++ )
                    {
                        period = periods.getPeriod( j );

                        if ( actualTime + period.getMinutes() > maxTime )
                        {
                            // The int cast truncates fractional minutes, so less than one
                            // remaining minute counts as none.
                            if ( (int) ( maxTime - actualTime ) > 0 )
                            {
                                addPeriod = new TimePeriod( period );
                                DateTime end = new DateTime( addPeriod.getStart() );
                                end.add( java.util.Calendar.MINUTE, (int) ( maxTime - actualTime ) );
                                addPeriod.setEnd( end );
                            }
                            break;
                        }
                        actualTime += period.getMinutes();
                    }

                    // Drops the crossing period and every later one, warning about each with the
                    // part beyond the shortened copy. j only stays below periodCount after the
                    // break. addPeriod stays null when no minutes remain, so the whole period is reported.
                    while ( periods.periodCount() > j )
                    {
                        TimePeriod tempPeriod = periods.getPeriod( j );
                        TimePeriods cut = new TimePeriods();
                        cut.add( tempPeriod );
                        if ( addPeriod != null )
                        {
                            cut = tempPeriod.cutOut( addPeriod );
                        }

                        if ( showMessages )
                        {
                            String periodCaption = application.getCaption( "Value.Presence", name );
                            if ( type == TTType.JOB )
                                periodCaption = name;

                            timeTracker.addMessage( dependent.getDay(), LogLevel.WARNING,
                                                    new LocalizedString( null, application.getCaption( "TimeTracker",
                                                                                                       "Removing period" )
                                                        + " " + periodCaption + " "
                                                        + application.getCaption( "TimeTracker", "from" ) + " " + cut
                                                        + ": "
                                                        + application.getCaption( "TimeTracker", "Period exceeds PD" ) ) );
                        }

                        // Removing at j shifts the later periods down, so the loop keeps reading
                        // index j until only j entries remain.
                        periods.remove( j );
                    }

                    // The shortened copy is added after the removals, on the same periods
                    // instance. That instance is the caller's argument when no allow window exists
                    // and no deny type matched.
                    if ( addPeriod != null )
                    {
                        periods.add( addPeriod );
                    }
                }
                else if ( specialName.equals( "WorkTime_Month_FulFilled" ) )
                {

                    Employee employee = new Employee( timeTracker.getEmployee() );

                    DateTime startTime = new DateTime( dependent.getDay() );
                    DateTime endTime = new DateTime( dependent.getDay() );

                    // startTime becomes the first of the month and endTime the day before the
                    // requested day, so the earlier days of the month are summed from stored work
                    // time.
                    startTime.set( java.util.Calendar.DAY_OF_MONTH, 1 );
                    endTime.add( java.util.Calendar.DAY_OF_MONTH, -1 );

                    double workingTime = 0;

                    // workTimeExceptOverTime is only called when compare does not return 1; on the
                    // first of a month, endTime falls before startTime.
                    if ( startTime.compare( endTime ) != 1 )
                        workingTime = employee.workTimeExceptOverTime( startTime, endTime );

                    Map<TTType, Map<String, List<DependentTimePeriod>>> map = dependent.getTimes();

                    Map<String, List<DependentTimePeriod>> presences = map.get( TTType.PRESENCE );

                    TimePeriods actualDay = new TimePeriods();

                    if ( presences != null )
                    {
                        Iterator<String> presenceKeys = presences.keySet().iterator();

                        while ( presenceKeys.hasNext() )
                        {
                            String key = presenceKeys.next();

                            // OverTime presence entries are left out of the day's worked time.
                            if ( key.equals( "OverTime" ) )
                                continue;

                            List<DependentTimePeriod> entries = presences.get( key );

                            for ( int j = 0; j < entries.size(); j++ )
                                actualDay.add( (TimePeriod) entries.get( j ) );
                        }
                    }

                    // Only time already recorded for the day counts here; the requested periods
                    // are not included.
                    workingTime += actualDay.getTimeInHours();

                    // Resets endTime to the month's last day: the first of the month plus one
                    // month, minus one day.
                    endTime = new DateTime( startTime );

                    endTime.add( java.util.Calendar.MONTH, 1 );
                    endTime.add( java.util.Calendar.DAY_OF_MONTH, -1 );

                    // These are the hours required for the whole month. For example, 8 working
                    // hours a day times 21 working days gives 168, so with 150 hours recorded
                    // through today all requested periods are dropped.
                    double required =
                        timeTracker.getCalendar().getWorkingHoursDay()
                            * timeTracker.getCalendar().getWorkingDays( timeTracker.getProjectile(),
                                                                        timeTracker.getEmployee(), startTime, endTime );

                    if ( required > workingTime )
                    {

                        if ( showMessages )
                        {
                            String periodCaption = application.getCaption( "Value.Presence", name );
                            if ( type == TTType.JOB )
                                periodCaption = name;

                            timeTracker.addMessage( dependent.getDay(), LogLevel.WARNING,
                                                    new LocalizedString( null, application.getCaption( "TimeTracker",
                                                                                                       "Removing period" )
                                                        + " " + periodCaption + ": "
                                                        + application.getCaption( "TimeTracker",
                                                                                  "WorkTime for month was not fulfilled" ) ) );
                        }
                        // Returns at once with no time, so later special rules are not applied.
                        return new TimePeriods();
                    }
                }
            }
        }

        return periods;
    }


    @Override
    public String toString()
    {
        // Prints only the allow and deny maps; the special rule names are not included.
        StringList lines = new StringList( "\n" );

        lines.add( "" );
        lines.add( "---------------------------------------------------" );
        lines.add( "Restriction:" );
        lines.add( "" );
        lines.add( "allow = " + allow );
        lines.add( "" );
        lines.add( "deny = " + deny );
        lines.add( "---------------------------------------------------" );

        return ( lines.toString() );
    }
}

// Stand-in for the host framework (com.infodesire.v20): date helpers and the named periods.
package com.infodesire.v20.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import com.infodesire.v20.common.constants.NamedPeriod;

public class DateUtils {

    /**
     * The period named by a NamedPeriod name, as its constant ("LAST_CALENDAR_MONTH") or written
     * "LastCalendarYear", around now, or given as two dates "01.01.2024 - 31.03.2024".
     */
    public static TimePeriod createPeriod( String name ) {
        int dash = name.indexOf( " - " );
        if( dash < 0 ) {
            return createPeriod( NamedPeriod.valueOf( name.trim().replaceAll( "([a-z])([A-Z])", "$1_$2" ).toUpperCase() ), new DateTime() );
        }
        try {
            DateTime start = new DateTime( name.substring( 0, dash ), false );
            DateTime end = new DateTime( name.substring( dash + 3 ), false );
            start.setMidnight( false );
            return new TimePeriod( start, lastMoment( end ) );
        }
        catch( ParseException ex ) {
            throw new IllegalArgumentException( "Not a period: " + name, ex );
        }
    }

    /**
     * The named period around the day now: from 0:00 of its first day to 23:59:59 of its last.
     * Weeks begin on Monday; UNTIL_NOW runs from the epoch to now.
     */
    public static TimePeriod createPeriod( NamedPeriod period, DateTime now ) {
        DateTime start = new DateTime( now );
        start.setMidnight( false );
        DateTime end;
        switch( period ) {
            case TODAY:
                return new TimePeriod( start, lastMoment( start ) );
            case YESTERDAY:
                start.add( Calendar.DAY_OF_MONTH, -1 );
                return new TimePeriod( start, lastMoment( start ) );
            case THIS_WEEK:
            case LAST_CALENDAR_WEEK:
                start.add( Calendar.DAY_OF_MONTH, -( ( start.get( Calendar.DAY_OF_WEEK ) + 5 ) % 7 ) );
                if( period == NamedPeriod.LAST_CALENDAR_WEEK ) {
                    start.add( Calendar.DAY_OF_MONTH, -7 );
                }
                end = start.addDays( 6 );
                break;
            case THIS_MONTH:
            case LAST_CALENDAR_MONTH:
                start.set( Calendar.DAY_OF_MONTH, 1 );
                if( period == NamedPeriod.LAST_CALENDAR_MONTH ) {
                    start.add( Calendar.MONTH, -1 );
                }
                end = new DateTime( start );
                end.add( Calendar.MONTH, 1 );
                end.add( Calendar.DAY_OF_MONTH, -1 );
                break;
            case THIS_QUARTER:
            case LAST_QUARTER:
                start.set( Calendar.DAY_OF_MONTH, 1 );
                start.set( Calendar.MONTH, start.get( Calendar.MONTH ) / 3 * 3 );
                if( period == NamedPeriod.LAST_QUARTER ) {
                    start.add( Calendar.MONTH, -3 );
                }
                end = new DateTime( start );
                end.add( Calendar.MONTH, 3 );
                end.add( Calendar.DAY_OF_MONTH, -1 );
                break;
            case THIS_YEAR:
            case LAST_CALENDAR_YEAR:
                start.set( Calendar.DAY_OF_YEAR, 1 );
                if( period == NamedPeriod.LAST_CALENDAR_YEAR ) {
                    start.add( Calendar.YEAR, -1 );
                }
                end = new DateTime( start );
                end.add( Calendar.YEAR, 1 );
                end.add( Calendar.DAY_OF_MONTH, -1 );
                break;
            case UNTIL_NOW:
                return new TimePeriod( new DateTime( 0L ), new DateTime( now ) );
            default:
                throw new IllegalArgumentException( "Unknown period: " + period );
        }
        return new TimePeriod( start, lastMoment( end ) );
    }

    /** 23:59:59 of the day. */
    private static DateTime lastMoment( DateTime day ) {
        DateTime result = new DateTime( day );
        result.setMidnight( true );
        result.add( Calendar.SECOND, -1 );
        return result;
    }

    /** The earlier date; a null one is left out. */
    public static Date getMin( Date a, Date b ) {
        return (Date) ComparableUtils.getMin( a, b );
    }

    /** The later date; a null one is left out. */
    public static Date getMax( Date a, Date b ) {
        return (Date) ComparableUtils.getMax( a, b );
    }

}

// Stand-in for the host framework (com.infodesire.v20): a point of time (date and time of day) over java.util.Calendar.
package com.infodesire.v20.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTime extends GregorianCalendar {

    /** The forms a date text may have, tried in this order. */
    private static final String[] PATTERNS = { "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd.MM.yyyy",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    /** The host's clock, when the host has fixed it for a repeatable run (see LocalTime). */
    private static Long hostClock;

    /** Now: the host's fixed clock if set, else the system clock. */
    public DateTime() {
        if ( hostClock != null ) {
            setTimeInMillis( hostClock.longValue() );
        }
    }

    /** Host side: fixes the clock that new DateTime() reads (null: the system clock). */
    public static void hostSetClock( Long millis ) {
        hostClock = millis;
    }

    public DateTime( long millis ) {
        setTimeInMillis( millis );
    }

    public DateTime( Date date ) {
        setTime( date );
    }

    /** The calendar's moment; now for no calendar (an empty date value). */
    public DateTime( Calendar calendar ) {
        this();
        if ( calendar != null ) {
            setTimeInMillis( calendar.getTimeInMillis() );
        }
    }

    /** The day at a time of day given in hours (8.5 for 8:30). */
    public DateTime( Calendar day, double hours ) {
        this( day );
        setMidnight( false );
        add( MINUTE, (int) Math.round( hours * 60 ) );
    }

    /**
     * Reads a date with an optional time of day ("31.12.2024", "31.12.2024 17:30", "2024-12-31").
     * Lenient reading lets day and month run over (32.12. is 1.1. of the next year).
     */
    public DateTime( String text, boolean lenient ) throws ParseException {
        ParseException failure = null;
        for( String pattern : PATTERNS ) {
            SimpleDateFormat format = new SimpleDateFormat( pattern );
            format.setLenient( lenient );
            try {
                setTime( format.parse( text.trim() ) );
                return;
            }
            catch( ParseException ex ) {
                failure = ex;
            }
        }
        throw failure;
    }

    /** -1, 0 or 1 as this is before, at or after the other point of time. */
    public int compare( Calendar other ) {
        return Long.signum( getTimeInMillis() - other.getTimeInMillis() );
    }

    /** Days from this day to the day of other (negative when other lies before); times of day do not count. */
    public int daysTill( Calendar other ) {
        DateTime from = new DateTime( this );
        from.setMidnight( false );
        DateTime to = new DateTime( other );
        to.setMidnight( false );
        // Round, as a day with a change to or from summer time has 23 or 25 hours.
        return (int) Math.round( ( to.getTimeInMillis() - from.getTimeInMillis() ) / 86400000.0 );
    }

    /** A new point of time days later (earlier for negative days). */
    public DateTime addDays( int days ) {
        DateTime result = new DateTime( this );
        result.add( DAY_OF_MONTH, days );
        return result;
    }

    /** Moves to the midnight that begins this day (false) or ends it (true: 0:00 of the next day). */
    public void setMidnight( boolean endOfDay ) {
        set( HOUR_OF_DAY, 0 );
        set( MINUTE, 0 );
        set( SECOND, 0 );
        set( MILLISECOND, 0 );
        if( endOfDay ) {
            add( DAY_OF_MONTH, 1 );
        }
    }

    /** True for the empty point of time (the epoch), which stands for "no date". */
    public boolean isNull() {
        return getTimeInMillis() == 0;
    }

    /** The day as "dd.MM.yyyy". */
    public String getDateString() {
        return new SimpleDateFormat( "dd.MM.yyyy" ).format( getTime() );
    }

    /** The time of day as "HH:mm". */
    public String getTimeString() {
        return new SimpleDateFormat( "HH:mm" ).format( getTime() );
    }

    @Override
    public String toString() {
        return getDateString() + " " + getTimeString();
    }

}

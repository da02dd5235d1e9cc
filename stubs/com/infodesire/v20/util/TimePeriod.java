// Stand-in for the host framework (com.infodesire.v20): a period between two points of time.
package com.infodesire.v20.util;

public class TimePeriod implements Comparable<TimePeriod> {

    private DateTime start;
    private DateTime end;

    public TimePeriod( DateTime start, DateTime end ) {
        this.start = start;
        this.end = end;
    }

    public TimePeriod( TimePeriod other ) {
        this( new DateTime( other.getStart() ), new DateTime( other.getEnd() ) );
    }

    public DateTime getStart() {
        return start;
    }

    public void setStart( DateTime start ) {
        this.start = start;
    }

    public DateTime getEnd() {
        return end;
    }

    public void setEnd( DateTime end ) {
        this.end = end;
    }

    /** Ordered by start, then by end. */
    public int compareTo( TimePeriod other ) {
        int byStart = Long.compare( start.getTimeInMillis(), other.start.getTimeInMillis() );
        return byStart != 0 ? byStart : Long.compare( end.getTimeInMillis(), other.end.getTimeInMillis() );
    }

    public double getMinutes() {
        return ( end.getTimeInMillis() - start.getTimeInMillis() ) / 60000.0;
    }

    public double getHours() {
        return getMinutes() / 60;
    }

    /** The hours as a decimal number (1.5 for one hour and a half). */
    public double getIndustrialHours() {
        return getHours();
    }

    /** True when time lies in the period, both ends included. */
    public boolean isInside( DateTime time ) {
        return start.compare( time ) <= 0 && end.compare( time ) >= 0;
    }

    /** The part of this period that lies within other, or null when they share no time. */
    public TimePeriod cut( TimePeriod other ) {
        DateTime from = start.compare( other.getStart() ) >= 0 ? start : other.getStart();
        DateTime to = end.compare( other.getEnd() ) <= 0 ? end : other.getEnd();
        if( from.compare( to ) >= 0 ) {
            return null;
        }
        return new TimePeriod( new DateTime( from ), new DateTime( to ) );
    }

    /** The parts of this period outside other: none, the part before, the part after, or both. */
    public TimePeriods cutOut( TimePeriod other ) {
        TimePeriods result = new TimePeriods();
        if( cut( other ) == null ) {
            result.add( new TimePeriod( this ) );
            return result;
        }
        if( start.compare( other.getStart() ) < 0 ) {
            result.add( new TimePeriod( new DateTime( start ), new DateTime( other.getStart() ) ) );
        }
        if( end.compare( other.getEnd() ) > 0 ) {
            result.add( new TimePeriod( new DateTime( other.getEnd() ), new DateTime( end ) ) );
        }
        return result;
    }

    @Override
    public String toString() {
        return start + " - " + end;
    }

}

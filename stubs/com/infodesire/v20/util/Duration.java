// Stand-in for the host framework (com.infodesire.v20): a length of time in hours, on a day of a given number of hours.
package com.infodesire.v20.util;

public class Duration {

    private final double hours;

    /** hoursPerDay: the length of the day the hours are counted on; the text shows hours only. */
    public Duration( double hoursPerDay, double hours ) {
        this.hours = hours;
    }

    /** The hours as "h:mm", e.g. 1.5 as "1:30"; negative with a leading "-". */
    public String hoursString() {
        long minutes = Math.round( Math.abs( hours ) * 60 );
        return ( hours < 0 ? "-" : "" ) + minutes / 60 + ":" + String.format( "%02d", minutes % 60 );
    }

}

// Stand-in for the host framework (com.infodesire.v20): the local time of the user (now, today).
package com.infodesire.v20.application;

import com.infodesire.v20.util.DateTime;

/**
 * The local time of the user. The host can fix the clock (setFixedTime) so that a run is
 * repeatable; otherwise it is the system clock.
 */
public class LocalTime {

    private Long fixedTime;

    /** The current point in time. */
    public DateTime now() {
        return new DateTime( fixedTime != null ? fixedTime.longValue() : System.currentTimeMillis() );
    }

    /** Today at midnight. */
    public DateTime today() {
        DateTime now = now();
        now.set( java.util.Calendar.HOUR_OF_DAY, 0 );
        now.set( java.util.Calendar.MINUTE, 0 );
        now.set( java.util.Calendar.SECOND, 0 );
        now.set( java.util.Calendar.MILLISECOND, 0 );
        return new DateTime( now.getTimeInMillis() );
    }

    /** Host side: fixes the clock at the given time (null: the system clock). */
    public void setFixedTime( Long millis ) {
        this.fixedTime = millis;
        DateTime.hostSetClock( millis );
    }
}

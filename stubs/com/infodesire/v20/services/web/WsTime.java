// Stand-in for the host framework (com.infodesire.v20): a point in time as the web services exchange it.
package com.infodesire.v20.services.web;

import java.util.Date;

/**
 * Milliseconds since 1970, as in java.util.Date.
 */
public class WsTime {


    private long time;


    public WsTime() {
        this( System.currentTimeMillis() );
    }


    public WsTime( long time ) {
        this.time = time;
    }


    public WsTime( Date date ) {
        this( date.getTime() );
    }


    public long getTime() {
        return time;
    }


    public void setTime( long time ) {
        this.time = time;
    }


    public Date toDate() {
        return new Date( time );
    }


    @Override
    public String toString() {
        return toDate().toString();
    }


}

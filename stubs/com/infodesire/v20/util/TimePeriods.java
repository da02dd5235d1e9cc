// Stand-in for the host framework (com.infodesire.v20): a list of periods of time, cut and combined as sets of time.
package com.infodesire.v20.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePeriods {

    private final List<TimePeriod> periods = new ArrayList<TimePeriod>();

    public TimePeriods() {
    }

    /** A new list holding the same periods. */
    public TimePeriods( TimePeriods other ) {
        periods.addAll( other.periods );
    }

    public void add( TimePeriod period ) {
        periods.add( period );
    }

    public void add( TimePeriods other ) {
        periods.addAll( other.periods );
    }

    public int periodCount() {
        return periods.size();
    }

    public TimePeriod getPeriod( int index ) {
        return periods.get( index );
    }

    public void remove( int index ) {
        periods.remove( index );
    }

    /** The time that lies in this and in other (empty when there is none). */
    public TimePeriods cut( TimePeriods other ) {
        TimePeriods result = new TimePeriods();
        for( TimePeriod period : periods ) {
            for( TimePeriod window : other.periods ) {
                TimePeriod part = period.cut( window );
                if( part != null ) {
                    result.add( part );
                }
            }
        }
        return result;
    }

    /** The time of this that lies outside every period of other. */
    public TimePeriods cutOut( TimePeriods other ) {
        TimePeriods result = new TimePeriods( this );
        for( TimePeriod window : other.periods ) {
            TimePeriods rest = new TimePeriods();
            for( TimePeriod period : result.periods ) {
                if( period.cut( window ) == null ) {
                    rest.add( period );
                }
                else {
                    rest.add( period.cutOut( window ) );
                }
            }
            result = rest;
        }
        return result;
    }

    public double getTimeInMinutes() {
        return getTimeInHours() * 60;
    }

    public double getTimeInHours() {
        double hours = 0;
        for( TimePeriod period : periods ) {
            hours += period.getHours();
        }
        return hours;
    }

    /** Moves every period onto the day (year, day of year), keeping its times of day and length in days. */
    public void setDay( int year, int dayOfYear ) {
        for( TimePeriod period : periods ) {
            int days = period.getStart().daysTill( period.getEnd() );
            period.getStart().set( Calendar.YEAR, year );
            period.getStart().set( Calendar.DAY_OF_YEAR, dayOfYear );
            DateTime end = period.getEnd();
            int hour = end.get( Calendar.HOUR_OF_DAY );
            int minute = end.get( Calendar.MINUTE );
            end.setTimeInMillis( period.getStart().getTimeInMillis() );
            end.add( Calendar.DAY_OF_MONTH, days );
            end.set( Calendar.HOUR_OF_DAY, hour );
            end.set( Calendar.MINUTE, minute );
        }
    }

    @Override
    public String toString() {
        return periods.toString();
    }

}

// Stand-in for the host framework (com.infodesire.v20): a day without time of day (held at its first midnight).
package com.infodesire.v20.util.time;

import java.util.Calendar;
import java.util.Date;

import com.infodesire.v20.util.DateTime;

public class PureDate extends DateTime {

    public PureDate() {
        setMidnight( false );
    }

    public PureDate( Date date ) {
        super( date );
        setMidnight( false );
    }

    public PureDate( Calendar calendar ) {
        super( calendar );
        setMidnight( false );
    }

    @Override
    public PureDate addDays( int days ) {
        PureDate result = new PureDate( this );
        result.add( DAY_OF_MONTH, days );
        return result;
    }

    @Override
    public String toString() {
        return getDateString();
    }

}

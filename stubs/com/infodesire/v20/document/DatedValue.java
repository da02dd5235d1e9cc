// Stand-in for the host framework (com.infodesire.v20): a value together with the date it applies to.
package com.infodesire.v20.document;

import com.infodesire.v20.util.DateTime;

/**
 * A value together with the date it applies to.
 */
public class DatedValue {

    private final Value value;
    private final DateTime date;

    public DatedValue( Value value, DateTime date ) {
        this.value = value;
        this.date = date;
    }

    public Value getValue() {
        return value;
    }

    public DateTime getDate() {
        return date;
    }
}

// Stand-in for the host framework (com.infodesire.v20): a calculated figure value with the time it was calculated.
package com.infodesire.v20.figures;

import com.infodesire.v20.document.Value;

/**
 * The value of a figure and when it was calculated.
 */
public class FigureValue {


    private Value value;
    private long calculatedAt;


    public FigureValue( Value value, long calculatedAt ) {
        this.value = value;
        this.calculatedAt = calculatedAt;
    }


    public Value getValue() {
        return value;
    }


    public long getCalculatedAt() {
        return calculatedAt;
    }


    @Override
    public String toString() {
        return String.valueOf( value );
    }


}

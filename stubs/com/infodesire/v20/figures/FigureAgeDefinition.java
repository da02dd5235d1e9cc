// Stand-in for the host framework (com.infodesire.v20): how old a calculated figure may be before it is calculated again.
package com.infodesire.v20.figures;

/**
 * The maximum age of a figure in days. 0 means a figure is calculated again on every request.
 */
public class FigureAgeDefinition {


    private double maxAgeDays;


    public FigureAgeDefinition( double maxAgeDays ) {
        this.maxAgeDays = maxAgeDays;
    }


    public double getMaxAge() {
        return maxAgeDays;
    }


    /**
     * Whether a figure calculated at the given time (milliseconds) is still young enough now.
     */
    public boolean isUpToDate( long calculatedAt ) {
        if ( maxAgeDays <= 0 ) {
            return false;
        }
        double ageDays = ( System.currentTimeMillis() - calculatedAt ) / ( 24.0 * 60 * 60 * 1000 );
        return ageDays <= maxAgeDays;
    }


    @Override
    public String toString() {
        return "max age " + maxAgeDays + " days";
    }


}

/*
 * Interface for time-tracking records that hold a list of periods, each read by an index, beside
 * one job id for the whole record. getPeriodCount gives how many periods there are, and every
 * other indexed getter returns one attribute of the period at that index.
 */
package de.norvovex.project;

import com.infodesire.v20.document.DocumentLink;

import de.norvovex.tracking_2.DependentTimePeriod;

public interface OldOrNewTimeTracking
{
    /**
     * Number of periods; the index arguments of the getters below refer to these periods.
     */
    public abstract int getPeriodCount ();

    public abstract DependentTimePeriod getDependentPeriod ( int index );

    public abstract String getJobId ();

    public abstract boolean getChecked ( int index );

    public abstract boolean getBilled ( int index );

    public abstract double getAssessableTime ( int index );

    public abstract double getNormalizedTime ( int index );

    public abstract DocumentLink getInvoice ( int index );

    public abstract String getNote ( int index );

    public abstract String getInternalNote ( int index );

    public abstract DocumentLink getCustomer ( int index );

    public abstract DocumentLink getInvoiceLine ( int index );

    public abstract String getLocation ( int index );

    public abstract DocumentLink getOccupation ( int index );
    
    public abstract DocumentLink getTicket ( int index );
    
    /**
     * Boxed return type, so unlike the primitive getters an implementation can return null here.
     */
    public abstract Double getPlanPercent ( int index );

    public abstract String getNetworkSection ( int index );

    public abstract String getTravelType ( int index );

    public abstract String getTravelResource ( int index );

    public abstract String getClearance ( int index );

    /**
     * Boxed like getPlanPercent, so null can be returned.
     */
    public abstract Integer getKilometers ( int index );

    public abstract DocumentLink getContract ( int index );
    
    public abstract DocumentLink getCostUnit ( int index );

	
}

/*
 * Sums time bits per job: each document's Job link is resolved to a key, and its time is added to
 * that job's TimeTrackingTotals, created on first use. The date range and the flag for missing
 * assessable time are fixed at construction and passed to every totals update. After the run, the
 * getters read totals by job key.
 */
package de.norvovex.pmkernel.consolidation.timeTrackingTotals;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.consolidator.base.AbstractResult;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.link.Links;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ResultTTT extends AbstractResult {


    private Map<String, TimeTrackingTotals> totalsByJobId = new HashMap();
    private Date start;
    private Date end;
    /**
     * When true, a time bit without AssessableTime counts its full Time as assessable; when false,
     * it adds zero.
     */
    private boolean takeTimeAsTracked;


    public ResultTTT( Date start, Date end, boolean takeTimeAsTracked ) {
        this.start = start;
        this.end = end;
        this.takeTimeAsTracked = takeTimeAsTracked;
    }


    @Override
    public boolean iterate( Document timeBitDocument, boolean accessControl ) {
        Application application = timeBitDocument.getApplication();
        try {
            String jobId = Links.getFirstKey( application, timeBitDocument.documentLinkValue( "Job" ) );
            TimeTrackingTotals totals = totalsByJobId.get( jobId );
            if ( totals == null ) {
                totals = new TimeTrackingTotals();
                totalsByJobId.put( jobId, totals );
            }
            totals.iterate( timeBitDocument, start, end, takeTimeAsTracked );
        }
        catch ( DataNotFoundException ex ) {
            // A time bit whose job cannot be resolved is logged and left out of every total, and
            // iteration continues.
            application.log( ex );
        }
        return true;
    }


    @Override
    public void finish() {
        // Completes each job's totals before the base class finishes the result.
        for ( TimeTrackingTotals totals : totalsByJobId.values() ) {
            totals.finish();
        }
        super.finish();
    }


    @Override
    public String toString() {
        return totalsByJobId.toString();
    }


    /**
     * A job with no counted time bits reads as 0 here and in the two getters below, while
     * getResult returns null for it.
     */
    public double getTime( String jobId ) {
        TimeTrackingTotals totals = totalsByJobId.get( jobId );
        if ( totals == null ) {
            return 0;
        }
        else {
            return totals.getTime();
        }
    }


    public double getAssessableTime( String jobId ) {
        TimeTrackingTotals totals = totalsByJobId.get( jobId );
        if ( totals == null ) {
            return 0;
        }
        else {
            return totals.getAssessableTime();
        }
    }


    /**
     * Only bits dated from start to end inclusive count here, and a null bound is left open.
     * Example: for bits of 2.0 and 1.5 where only the first is in range, getTime gives 3.5 and
     * this gives 2.0.
     */
    public double getTimeSubrange( String jobId ) {
        TimeTrackingTotals totals = totalsByJobId.get( jobId );
        if ( totals == null ) {
            return 0;
        }
        else {
            return totals.getTimeSubrange();
        }
    }


    public TimeTrackingTotals getResult( String jobId ) {
        return totalsByJobId.get( jobId );
    }


}

package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

/**
 * Answers the job questions of TimeRestrictions. Jobs are named by their "Job" key.
 */
public interface JobAccessProvider {


    /**
     * Access level for the job, one of the ACCESS_ codes of TimeTrackerConstants.
     */
    public int getJobAccess( String jobName );


    /**
     * True when the job can be loaded. message is the message used when it cannot.
     */
    public boolean jobExists( String jobName, String message );


    /**
     * Position of the job in the provider's job list, or -1.
     */
    public int getJobIndexInternal( String jobName );


    /**
     * Job document at the given position.
     */
    public Document getJobInternal( int jobIndex );


    /**
     * True when the job is closed on that day.
     */
    public boolean isJobClosed( String jobName, DateTime periodDay );

}

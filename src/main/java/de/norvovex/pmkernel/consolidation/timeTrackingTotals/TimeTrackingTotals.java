package de.norvovex.pmkernel.consolidation.timeTrackingTotals;

import com.infodesire.v20.document.Document;

import java.util.Date;

/**
 * Instances of this class keep track of time recorded on a Job.
 *
 */
public class TimeTrackingTotals {


    /**
     * Total of time recorded on the Job.
     */
    private double time;
    /**
     * Total of assessable time.
     */
    private double assessableTime;
    /**
     * Date of first tracked time bit for the Job.
     */
    private Date firstTracking;
    /**
     * Date of last tracked time bit for the Job.
     */
    private Date lastTracking;
    /**
     * Total of time in specified subrange.
     */
    private double timeSubrange;
    /**
     * Total of assessable time in specified subrange.
     */
    private double assessableTimeSubrange;


    /**
     * Adds one time bit to the totals. Example: Time 2.5 with AssessableTime null adds 2.5 to time
     * and, with takeTimeAsTracked, 2.5 to assessableTime; with it false, 0.
     */
    public void iterate( Document timeBitDocument, Date start, Date end, boolean takeTimeAsTracked ) {
        Date date = timeBitDocument.dateValue( "Date" ).getTime();
        double timeInDocument = timeBitDocument.doubleValue( "Time" );
        double assessableTimeInDocument = 0;
        if ( timeBitDocument.get( "AssessableTime" ).isNull() ) {
            if ( takeTimeAsTracked ) {
                assessableTimeInDocument = timeInDocument;
            }
        }
        else {
            assessableTimeInDocument = timeBitDocument.doubleValue( "AssessableTime" );
        }
        time += timeInDocument;
        assessableTime += assessableTimeInDocument;
        // The subrange includes both boundary dates; a null start or end leaves that side open.
        if ( ( start == null || !date.before( start ) ) && ( end == null || !date.after( end ) ) ) {
            timeSubrange += timeInDocument;
            assessableTimeSubrange += assessableTimeInDocument;
        }
        // Set only once, so it is the earliest date only if bits arrive in ascending date order.
        if ( firstTracking == null ) {
            firstTracking = date;
        }
        // time bits arrive in ascending date order, so the latest one seen is the last tracking
        lastTracking = date;
    }


    public void finish() {
    }


    /**
     * Total of time recorded on the Job.
     *
     * @return
     */
    public double getTime() {
        return time;
    }


    /**
     * Total of time recorded on the Job.
     *
     * @param time
     */
    public void setTime( double time ) {
        this.time = time;
    }


    /**
     * Total of assessable time.
     *
     * @return
     */
    public double getAssessableTime() {
        return assessableTime;
    }


    /**
     * Total of assessable time.
     *
     * @param assessableTime
     */
    public void setAssessableTime( double assessableTime ) {
        this.assessableTime = assessableTime;
    }


    /**
     * Date of first tracked time bit for the Job.
     *
     * @return
     */
    public Date getFirstTracking() {
        return firstTracking;
    }


    /**
     * Date of first tracked time bit for the Job.
     *
     * @param firstTracking
     */
    public void setFirstTracking( Date firstTracking ) {
        this.firstTracking = firstTracking;
    }


    /**
     * Date of last tracked time bit for the Job.
     *
     * @return
     */
    public Date getLastTracking() {
        return lastTracking;
    }


    /**
     * Date of last tracked time bit for the Job.
     *
     * @param lastTracking
     */
    public void setLastTracking( Date lastTracking ) {
        this.lastTracking = lastTracking;
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append( "time/timeSub/first/last/est.date/state/timetocompl./time after est." );
        result.append( time ).append( "/" ).append( timeSubrange ).append( "/" ).append( firstTracking ).append( "/" ).append( lastTracking );
        return result.toString();
    }


    /**
     * Total of time in specified subrange.
     *
     * @return
     */
    public double getTimeSubrange() {
        return timeSubrange;
    }


    /**
     * Total of time in specified subrange.
     *
     * @param timeSubrange
     */
    public void setTimeSubrange( double timeSubrange ) {
        this.timeSubrange = timeSubrange;
    }


    /**
     * Total of assessable time in specified subrange.
     *
     * @return
     */
    public double getAssessableTimeSubrange() {
        return assessableTimeSubrange;
    }


    /**
     * Total of assessable time in specified subrange.
     *
     * @param assessableTimeSubrange
     */
    public void setAssessableTimeSubrange( double assessableTimeSubrange ) {
        this.assessableTimeSubrange = assessableTimeSubrange;
    }


}

/*
 * Describes a time period to be written: job, customer, start and end time, assessable time, two
 * notes, time to completion and a checked flag. The numeric and flag fields are boxed, so null can
 * mark a value as not given. The three-argument constructor fills job, start and end through the
 * setters, while the no-argument one leaves every field null for filling through the setters.
 */
package de.norvovex.services.timetracker;

import com.infodesire.v20.services.web.WsTime;

public class TimePeriodSet {

    private WsTime startTime;
    private WsTime endTime;
	/**
	 * Boxed Double, so a period can carry no assessable time at all instead of zero.
	 */
	private Double assessableTime;
    private String jobId;
    private String customerId;
    private String noteA;
    private String noteB;
    private Double timeToCompletion;
    /**
     * Boxed Boolean with three states: true, false or null when not set.
     */
    private Boolean checked;


    public TimePeriodSet( String jobId, WsTime startTime, WsTime endTime ) {
        setJobId( jobId );
        setStartTime( startTime );
        setEndTime( endTime );
    }

    public TimePeriodSet() {
    }

    public WsTime getStartTime() {
        return startTime;
    }

    public void setStartTime( WsTime startTime ) {
        this.startTime = startTime;
    }

    public WsTime getEndTime() {
        return endTime;
    }

    public void setEndTime( WsTime endTime ) {
        this.endTime = endTime;
    }

    public Double getAssessableTime() {
      	return assessableTime;
    }

   	public void setAssessableTime( Double assessableTime ) {
   		this.assessableTime = assessableTime;
    }

   	public String getJobId() {
        return jobId;
    }

    public void setJobId( String jobId ) {
        this.jobId = jobId;
    }
    
    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId( String customerId ) {
        this.customerId = customerId;
    }
    
   	public String getNoteA() {
   		return noteA;
    }

    public void setNoteA( String noteA ) {
        this.noteA = noteA;
    }
    
    public String getNoteB() {
   		return noteB;
    }

    public void setNoteB( String noteB ) {
        this.noteB = noteB;
    }
    
    public void setTimeToCompletion( Double timeToCompletion ) {
    	this.timeToCompletion = timeToCompletion;
    }

    public Double getTimeToCompletion() {
    	return timeToCompletion;
    }
    
    public Boolean getChecked() {
      	return checked;
    }

    public void setChecked( Boolean checked ) {
      	this.checked = checked;
    }

}

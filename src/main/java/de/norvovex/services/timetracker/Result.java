/*
 * Carries the outcome of a time-tracking call: a success flag, a return code, an optional
 * exception and message, and payloads such as time periods, jobs, a running timer, customers or
 * employees. Constructors build a result from a session id, a return code, a legacy byte code or a
 * running timer. The static factories start from a successful OK result and attach one payload.
 * Every field can also be read and replaced through its getter and setter.
 */
package de.norvovex.services.timetracker;

import de.norvovex.tracking_2.ReturnCode;
import de.norvovex.tracking_2.ReturnCodes;

public class Result {

    private String sessionId;
    /**
     * Starts as true, so the session-id and running-timer constructors give successful results
     * even though they set no return code.
     */
    private boolean success = true;

    private ReturnCode returnCode;

    private Exception exception;

    private TimePeriodGet[] times;

    private JobBean[] jobs;

    private RunningTimer timer;

    private String message;

    private Customer[] customers;

    private Employee[] employees;

    public Result( String sessionId ) {
        this.sessionId = sessionId;
        success = true;

    }

    public Result(byte legacyCode ) {
        // The legacy byte is mapped to a ReturnCode first, so success is derived the same way as
        // for the ReturnCode constructor.
        this( ReturnCodes.forLegacyCode( legacyCode ) );

    }

    public Result( ReturnCode returnCode ) {
        this.returnCode = returnCode;
        // Only OK counts as success; any other code, including null, gives false.
        success = ( returnCode == ReturnCode.OK );
    }

    public Result( ReturnCode returnCode, Exception exception ) {
        this( returnCode );
        this.exception = exception;
        // The exception must not be null, since its message is read here and copied into message.
        setMessage( exception.getMessage() );

    }

    public Result( RunningTimer timer ) {

        // The return code stays null here while success keeps its default of true.
        this.timer = timer;

    }

    public static Result ok() {
        // Gives success true, return code OK and a null message.
        return ok( null );
    }

    public static Result ok( String message ) {
        Result result = new Result( ReturnCode.OK );
        result.setMessage( message );
        return result;
    }

    public static Result jobs( JobBean[] jobs ) {
        // Each payload factory starts from ok(), so the result is successful with code OK; the
        // array is stored as passed, null included.
        Result result = ok();
        result.setJobs( jobs );
        return result;
    }

    public static Result times( TimePeriodGet[] times ) {
        Result result = ok();
        result.setTimes( times );
        return result;
    }

    public static Result customers( Customer[] customers ) {
        Result result = ok();
        result.setCustomers( customers );
        return result;
    }

    public static Result employees( Employee[] employees ) {
        Result result = ok();
        result.setEmployees( employees );
        return result;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId( String sessionId ) {
        this.sessionId = sessionId;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess( boolean success ) {
        this.success = success;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * Changing the code leaves success as it was, so a caller that changes one must set the other
     * as well.
     */
    public void setReturnCode( ReturnCode returnCode ) {
        this.returnCode = returnCode;
    }

    public Exception getException() {
        return exception;
    }

    public void setException( Exception exception ) {
        this.exception = exception;
    }

    public TimePeriodGet[] getTimes() {
        return times;
    }

    public void setTimes( TimePeriodGet[] times ) {
        this.times = times;
    }

    public JobBean[] getJobs() {
        return jobs;
    }

    public void setJobs( JobBean[] jobs ) {
        this.jobs = jobs;
    }

    public RunningTimer getTimer() {
        return timer;
    }

    public void setTimer( RunningTimer timer ) {
        this.timer = timer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public Customer[] getCustomers() {
        return customers;
    }

    public void setCustomers( Customer[] customers ) {
        this.customers = customers;
    }

    public Employee[] getEmployees() {
        return employees;
    }

    public void setEmployees( Employee[] employees ) {
        this.employees = employees;
    }
}

/*
 * Defines a fixed set of result codes as constant instances, each with a name, a legacy byte code
 * and a human-readable description. The constructor is private, so the constants below are the
 * only instances and codes can be compared by identity. Each instance takes an ordinal from a
 * shared static counter as it is created. compareTo orders codes by that creation order rather
 * than by legacy code.
 */
package de.norvovex.tracking_2;

/**
*
* Return code
*
*/

public class ReturnCode
    implements Comparable<ReturnCode>
{

    /**
     * Matches the constant's field name and is what toString returns.
     */
    protected final String name;


    public String getName()
    {
        return name;
    }


    /**
     * Gives the name only, not the description or the legacy code.
     */
    public String toString()
    {
        return getName();
    }


    /**
     * Legacy numbers are not in declaration order. Codes 45, 50 and 51 are declared before 38 and
     * 39, and 40 to 44 and 46 to 49 are not used.
     */
    protected final byte legacyCode;
    
    /**
     * Static fields initialize in textual order, so this counter is 0 before the first constant
     * below is created, and each constant takes the next value.
     */
    private static int nextOrdinal = 0;
    /**
     * OK gets 0 and JOB_ESTIMATED_TIME_EXCEEDED gets 37, matching their legacy codes. After them
     * come JOB_TIME_BILLED 38, JOB_TIME_CHECKED 39, JOB_TIME_TO_BE_BILLED 40, NO_RUNNING_TIMER 41
     * and UNKNOWN_ERROR 42.
     */
    private final int ordinal = nextOrdinal++;

    protected final String description;


    /**
     * Private, so only this class can create codes.
     */
    private ReturnCode( String name, byte legacyCode, String description )
    {
        this.name = name;
        this.legacyCode = legacyCode;
        this.description = description;
    }
    
    
    @Override
    public int compareTo( ReturnCode object )
    {
        // Orders by creation order, and the ordinals stay small enough that the subtraction cannot
        // overflow. For example, JOB_TIME_BILLED (ordinal 38, legacy 45) sorts before
        // NO_RUNNING_TIMER (ordinal 41, legacy 38).
        return ordinal - object.ordinal;
    }


    /**
     * The only constant with legacy code 0.
     */
    public static final ReturnCode OK = new ReturnCode( "OK", (byte) 0, "Success" );


    public static final ReturnCode JOB_CLOSED =
        new ReturnCode( "JOB_CLOSED", (byte) 1, "Operation failed: job closed" );


    public static final ReturnCode EMPLOYEE_DATE_RESTRICTION =
        new ReturnCode(
                        "EMPLOYEE_DATE_RESTRICTION",
                        (byte) 2,
                        "Employee is not allowed to add or change times this far back into the past" );


    public static final ReturnCode CUSTOM_NOT_BREAK =
        new ReturnCode( "CUSTOM_NOT_BREAK", (byte) 3,
                        "Configuration problem: name of 'Custom' typed periods must always be 'Break'" );


    public static final ReturnCode JOB_ACCESS_DENIED =
        new ReturnCode( "JOB_ACCESS_DENIED", (byte) 4, "Access to time trackings of this job is denied" );


    public static final ReturnCode PRESENCE_ACCESS_DENIED =
        new ReturnCode( "PRESENCE_ACCESS_DENIED", (byte) 5,
                        "Access to time trackings of this type of presence is denied" );


    public static final ReturnCode ANY_PRESENCE_ACCESS_DENIED =
        new ReturnCode( "ANY_PRESENCE_ACCESS_DENIED", (byte) 6,
                        "Access to time trackings of any type of presence is denied" );


    public static final ReturnCode JOB_WAS_DELETED =
        new ReturnCode( "JOB_WAS_DELETED", (byte) 7, "Job was deleted in the meantime" );


    public static final ReturnCode OVERTIME_BOOKED =
        new ReturnCode( "OVERTIME_BOOKED", (byte) 8, "Overtime already booked for the given day" );


    public static final ReturnCode HOLIDAY_BOOKED =
        new ReturnCode( "HOLIDAY_BOOKED", (byte) 9, "Holiday already booked for the given day" );


    public static final ReturnCode SPECIALTIME_BOOKED =
        new ReturnCode( "SPECIALTIME_BOOKED", (byte) 10, "Special time already booked for the given day" );


    public static final ReturnCode FLEXTIME_BOOKED =
        new ReturnCode( "FLEXTIME_BOOKED", (byte) 11, "Flexible time already booked for the given day" );


    public static final ReturnCode JOB_NOT_RELEASED_FOR_TT =
        new ReturnCode( "JOB_NOT_RELEASED_FOR_TT", (byte) 12,
                        "Job is explicitely not released for the time tracker "
                            + "using the flag 'AutomatedReleaseForTimeTracker' in the job document" );


    public static final ReturnCode MISCONFIG =
        new ReturnCode( "MISCONFIG", (byte) 13, "Misconfiguration" );


    public static final ReturnCode DATE_RESTRICTION =
        new ReturnCode( "DATE_RESTRICTION", (byte) 14,
                        "It is generally not allowed to add or change times this far back into the past or this far into future" );


    public static final ReturnCode PROJECT_RESTRICTION =
        new ReturnCode( "PROJECT_RESTRICTION", (byte) 15, "Not allowed to change data for projects with given status" );


    public static final ReturnCode BROKEN_LINK_PROJECT =
        new ReturnCode( "BROKEN_LINK_PROJECT", (byte) 16, "Broken link from job to project" );


    public static final ReturnCode DATABASE_ERROR =
        new ReturnCode( "DATABASE_ERROR", (byte) 17, "Database error" );


    public static final ReturnCode ATTRIBUTE_MISCONFIG =
        new ReturnCode( "ATTRIBUTE_MISCONFIG", (byte) 18, "Attribute misconfiguration" );


    public static final ReturnCode IGNORE_NULLTIME =
        new ReturnCode( "IGNORE_NULLTIME", (byte) 19, "Ignore 0 time periods" );

    
    public static final ReturnCode INVALID_DURATION_FORMAT =
        new ReturnCode( "INVALID_DURATION_FORMAT", (byte) 20, "Duration string was given in an illegal format" );
    
    
    public static final ReturnCode INVALID_DATE_FORMAT =
        new ReturnCode( "INVALID_DATE_FORMAT", (byte) 21, "Date string was given in an illegal format" );


    public static final ReturnCode INVALID_TIME_FORMAT =
        new ReturnCode( "INVALID_TIME_FORMAT", (byte) 22, "Time string was given in an illegal format" );


    public static final ReturnCode NO_DATE =
        new ReturnCode( "NO_DATE", (byte) 23, "No date found in import data record" );


    public static final ReturnCode JOB_NOT_FOUND =
        new ReturnCode( "JOB_NOT_FOUND", (byte) 24, "Job for entry cannot be found" );


    public static final ReturnCode PRESENCE_NOT_FOUND =
        new ReturnCode( "PRESENCE_NOT_FOUND", (byte) 25, "Presence for entry cannot be found" );


    public static final ReturnCode EMPLOYEE_NOT_FOUND =
        new ReturnCode( "EMPLOYEE_NOT_FOUND", (byte) 26, "Employee for entry cannot be found" );


    public static final ReturnCode MORE_THAN_ONE_EMPLOYEE_FOR_NAME =
        new ReturnCode( "MORE_THAN_ONE_EMPLOYEE_FOR_NAME", (byte) 27,
                        "Found more than one employee for one first/last name combination" );


    public static final ReturnCode EMPTY_NAME =
        new ReturnCode( "EMPTY_NAME", (byte) 28, "Empty name in imported entry" );


    public static final ReturnCode NO_TIME_OR_DURATION =
        new ReturnCode( "NO_TIME_OR_DURATION", (byte) 29, "No time period or duration was imported" );


    public static final ReturnCode MORE_THAN_ONE_JOB_FOR_NAME =
        new ReturnCode( "MORE_THAN_ONE_JOB_FOR_NAME", (byte) 30, "Found more than one job for name" );


    public static final ReturnCode INVALID_MODE =
        new ReturnCode( "INVALID_MODE", (byte) 31, "Invalid mode specifier" );


    public static final ReturnCode DUPLICATE_KEYS =
        new ReturnCode( "DUPLICATE_KEYS", (byte) 32, "Cannot insert: duplicate keys" );


    public static final ReturnCode ENTRY_NOT_FOUND =
        new ReturnCode( "ENTRY_NOT_FOUND", (byte) 33, "Cannot update or delete: entry not found" );


    public static final ReturnCode INVALID_PROCESSING_DIRECTIVE =
        new ReturnCode( "INVALID_PROCESSING_DIRECTIVE", (byte) 34, "Invalid processing directive given" );


    public static final ReturnCode DURATION_EXCEEDS_LIMIT =
        new ReturnCode( "DURATION_EXCEEDS_LIMIT", (byte) 35, "Duration exceeds the limit" );


    public static final ReturnCode NO_FUTURE_TRACKING =
        new ReturnCode( "NO_FUTURE_TRACKING", (byte) 36, "Tracking in future is not allowed" );


    public static final ReturnCode JOB_ESTIMATED_TIME_EXCEEDED =
        new ReturnCode(
                        "JOB_ESTIMATED_TIME_EXCEEDED",
                        (byte) 37,
                        "Tracking of time is no longer permitted: estimated time must not be excceded" );


    /**
     * Legacy codes 45, 50 and 51 follow 37 here. Sorting with compareTo and sorting by
     * getLegacyCode therefore give different orders for these three and the two codes declared
     * after them.
     */
    public static final ReturnCode JOB_TIME_BILLED =
        new ReturnCode( "JOB_TIME_BILLED", (byte) 45, "Update of time is no longer permitted: already billed" );


    public static final ReturnCode JOB_TIME_CHECKED =
        new ReturnCode( "JOB_TIME_CHECKED", (byte) 50, "Update of time is no longer permitted: already checked" );


    public static final ReturnCode JOB_TIME_TO_BE_BILLED =
        new ReturnCode( "JOB_TIME_TO_BE_BILLED", (byte) 51, "Update of time is no longer permitted: may be billed" );


    /**
     * Declared after the job-time codes but numbered 38 and 39, so compareTo puts them after codes
     * with higher legacy numbers.
     */
    public static final ReturnCode NO_RUNNING_TIMER =
        new ReturnCode( "NO_RUNNING_TIMER", (byte) 38, "No running timer" );


    public static final ReturnCode UNKNOWN_ERROR =
        new ReturnCode( "UNKNOWN_ERROR", (byte) 39, "Unknown error" );


    public String getDescription()
    {
        return description;
    }


    /**
     * Every legacy value is at most 51, so the byte casts in the constants keep their values
     * unchanged.
     */
    public byte getLegacyCode()
    {
        return legacyCode;
    }


}

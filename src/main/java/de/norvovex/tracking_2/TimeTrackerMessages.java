/*
 * Maps each TimeTrackerConstants status code to a LocalizedString message. A static initializer
 * fills one shared Constants table when the class is first loaded, so every code from OP_OK to
 * OP_JOB_TIME_TO_BE_BILLED is registered before get can run. get then looks up a code and turns an
 * unregistered one into a RuntimeException, so callers never receive null.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.Constants;

/**
 * Messages for TimeTracker
 */
public class TimeTrackerMessages implements TimeTrackerConstants {
	
	
	/**
	 * This is a single table shared by all callers. It is written only by the static block below
	 * and is only read afterwards, by get.
	 */
	private static Constants messages = new Constants();

	
	static {
		
		// Each message is keyed by its byte code. Every entry passes "TimeTracker" as the first
		// LocalizedString argument, with the English text as the second.
		messages.add( OP_OK, new LocalizedString( "TimeTracker", "OK" ) );
		messages.add( OP_JOB_CLOSED, new LocalizedString( "TimeTracker", "Job is closed" ) );
		messages.add( OP_EMPLOYEE_DATE_RESTRICTION, new LocalizedString( "TimeTracker", "Current employee is not allowed to track back this far" ) );
		messages.add( OP_CUSTOM_NOT_BREAK, new LocalizedString( "TimeTracker", "Configuration problem: period type 'Custom' must have name 'Break'" ) );
		messages.add( OP_JOB_ACCESS_DENIED, new LocalizedString( "TimeTracker", "Access to job is denied" ) );
		messages.add( OP_PRESENCE_ACCESS_DENIED, new LocalizedString( "TimeTracker", "Access to this type of presences is denied" ) );
        messages.add( OP_ANY_PRESENCE_ACCESS_DENIED, new LocalizedString( "TimeTracker", "Access to presences is denied" ) );
        messages.add( OP_JOB_WAS_DELETED, new LocalizedString( "TimeTracker", "Job was deleted" ) );
        messages.add( OP_OVERTIME_BOOKED, new LocalizedString( "TimeTracker", "Overtime already booked at this date" ) );
		messages.add( OP_HOLIDAY_BOOKED, new LocalizedString( "TimeTracker", "Holiday already booked at this date" ) );
		messages.add( OP_SPECIALTIME_BOOKED, new LocalizedString( "TimeTracker", "Special time already booked for the given day" ) );
		messages.add( OP_FLEXTIME_BOOKED, new LocalizedString( "TimeTracker", "Flexible time already booked at this date" ) );
		messages.add( OP_JOB_NOT_RELEASED_FOR_TT, new LocalizedString( "TimeTracker", "Job not released for time tracking" ) );
		messages.add( OP_MISCONFIG, new LocalizedString( "TimeTracker", "Unspecified misconfiguration" ) );
		messages.add( OP_DATE_RESTRICTION, new LocalizedString( "TimeTracker", "Not allowed to change data this far into past or future" ) );
        messages.add( OP_PROJECT_RESTRICTION, new LocalizedString( "TimeTracker", "Not allowed to change data for projects with this status" ) );
        messages.add( OP_BROKEN_LINK_PROJECT, new LocalizedString( "TimeTracker", "Project link broken" ) );
        messages.add( OP_DATABASE_ERROR, new LocalizedString( "TimeTracker", "Database error" ) );
        messages.add( OP_ATTRIBUTE_MISCONFIG, new LocalizedString( "TimeTracker", "Attribute misconfiguration" ) );
        messages.add( OP_IGNORE_NULLTIME, new LocalizedString( "TimeTracker", "Ignore 0 time periods" ) );
        messages.add( OP_INVALID_DURATION_FORMAT, new LocalizedString( "TimeTracker", "Duration string was given in an illegal format" ) );
        messages.add( OP_INVALID_DATE_FORMAT, new LocalizedString( "TimeTracker", "Date string was given in an illegal format" ) );
		messages.add( OP_INVALID_TIME_FORMAT, new LocalizedString( "TimeTracker", "Time string was given in an illegal format" ) );
		messages.add( OP_NO_DATE, new LocalizedString( "TimeTracker", "No date found in import data record" ) );
		messages.add( OP_JOB_NOT_FOUND, new LocalizedString( "TimeTracker", "Job for entry cannot be found" ) );
		messages.add( OP_PRESENCE_NOT_FOUND, new LocalizedString( "TimeTracker", "Presence for entry cannot be found" ) );
		messages.add( OP_EMPLOYEE_NOT_FOUND, new LocalizedString( "TimeTracker", "Employee for entry cannot be found" ) );
		messages.add( OP_MORE_THAN_ONE_EMPLOYEE_FOR_NAME, new LocalizedString( "TimeTracker", "Found more than one employee for one first/last name combination" ) );
		messages.add( OP_EMPTY_NAME, new LocalizedString( "TimeTracker", "Empty name in imported entry" ) );
		messages.add( OP_NO_TIME_OR_DURATION, new LocalizedString( "TimeTracker", "No time period or duration was imported" ) );
		messages.add( OP_MORE_THAN_ONE_JOB_FOR_NAME, new LocalizedString( "TimeTracker", "Found more than one job for name" ) );
		messages.add( OP_INVALID_MODE, new LocalizedString( "TimeTracker", "Invalid mode specifier" ) );
		messages.add( OP_DUPLICATE_KEYS, new LocalizedString( "TimeTracker", "Cannot insert: duplicate keys" ) );
		// OP_DUPLICATE_KEYS and OP_ENTRY_NOT_FOUND pair up: their texts tie the first to an insert
		// and the second to an update or delete.
		messages.add( OP_ENTRY_NOT_FOUND, new LocalizedString( "TimeTracker", "Cannot update or delete: entry not found" ) );
		messages.add( OP_INVALID_PROCESSING_DIRECTIVE, new LocalizedString( "TimeTracker", "Invalid processing directive given" ) );
		messages.add( OP_DURATION_EXCEEDS_LIMIT, new LocalizedString( "TimeTracker", "Duration exceeds the limit" ) );
		messages.add( OP_NO_FUTURE_TRACKING, new LocalizedString( "TimeTracker", "Tracking in future is not allowed" ) );
		messages.add( OP_JOB_ESTIMATED_TIME_EXCEEDED, new LocalizedString( "TimeTracker", "Estimated time must not be exceeded" ) );
		messages.add( OP_NO_RUNNING_TIMER, new LocalizedString( "TimeTracker", "No running timer" ) );
		messages.add( OP_UNKNOWN_ERROR, new LocalizedString( "TimeTracker", "Unknown error" ) );
		messages.add( OP_UPDATE_ADD_NOT_ALLOWED_FOR_START_END_ENTRIES, new LocalizedString( "TimeTracker", "Update and add operations are not allowed for timesheet entries with start-end definition" ) );
		messages.add( OP_PRESENT_PERIOD_WITHOUT_NOTE, new LocalizedString( "TimeTracker", "Present entries require a note" ) );
		messages.add( OP_LOCATION_NOT_FOUND, new LocalizedString( "TimeTracker", "Location for entry cannot be found" ) );
		messages.add( OP_PROJECT_PASSIVE, new LocalizedString( "TimeTracker", "Project has been reverted to passive state, time cannot be added. Please reload" ) );
		messages.add( OP_END_BEFORE_START, new LocalizedString( "TimeTracker", "End time of period lies before is start time" ) );
		messages.add( OP_JOB_TIME_BILLED, new LocalizedString( "TimeTracker", "Time has already been billed" ) );
		// Codes 50 and 51 are added ahead of 46 to 49. Registration order has no effect, because
		// each lookup goes by code.
		messages.add( OP_JOB_TIME_CHECKED, new LocalizedString( "TimeTracker", "Time has already been checked" ) );
		messages.add( OP_JOB_TIME_TO_BE_BILLED, new LocalizedString( "TimeTracker", "Time may be billed" ) );

		// Codes 46 to 49 cover tracking against a job's planned dates and planned time. With them,
		// all 52 codes from 0 to 51 are registered.
		messages.add( OP_DATE_BEFORE_PLAN_BEGIN, new LocalizedString( "TimeTracker", "Time must not be tracked before estimated begin of job" ) );
		messages.add( OP_DATE_AFTER_PLAN_END, new LocalizedString( "TimeTracker", "Time must not be tracked after estimated end of job" ) );
		messages.add( OP_TRACKED_TIME_EXCEEDS_PLAN, new LocalizedString( "TimeTracker", "Tracked time must not exceed planned time" ) );
		messages.add( OP_TRACKED_TIME_EXCEEDS_PLAN_SUM, new LocalizedString( "TimeTracker", "Tracked time must not exceed planned time sum" ) );

	}

	
	
	/**
	 * Retrieve message for constant value
	 * 
	 * @param status
	 * @return
	 */
	public static LocalizedString get( byte status ) {
		
		// The cast holds because every value added above is a LocalizedString. A code that was
		// never added yields null here.
		LocalizedString message = (LocalizedString)messages.map( status );
		// An unregistered code, such as (byte) 52 or any negative byte, is treated as a
		// programming error. It fails loudly, with the code in the exception message, instead of
		// returning null.
		if( message == null )
			throw new RuntimeException( "Invalid status: " + status );
		return message;
	}
	
	
}

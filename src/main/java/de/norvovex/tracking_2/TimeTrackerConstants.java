/*
 * Shared constant vocabulary for the time tracker: byte codes for time modes, period bounds and
 * entry operations, status codes for operation results, split options, access levels, tooltip
 * keys, adjust modes and table column identifiers. As interface fields they are implicitly public,
 * static and final, so a class that implements the interface, as TimeTrackerMessages and
 * TimeTrackerModelImpl do, reads them without qualification. The interface declares no methods and
 * only carries values.
 */
package de.norvovex.tracking_2;

public interface TimeTrackerConstants {


	/**
	 * Time modes are the consecutive bytes 0, 1 and 2; TimeTrackerModel.getPriorityForTimeMode
	 * takes one of them as its timeMode argument.
	 */
	byte MODE_HOURS = 0;
	byte MODE_HALFDAY = 1;
	byte MODE_DAY = 2;



	/**
	 * From: To
	 */
	byte BOUNDS_START_END = 0;


	/**
	 * Date: To
	 */
	byte BOUNDS_END_ONLY = 1;


	/**
	 * From: Date
	 */
	byte BOUNDS_START_ONLY = 2;


	/**
	 * Error messages, see TimeTrackerMessages
	 */
	byte OP_OK = 0;
	/**
	 * Status codes run from 0 to 51 with no gaps, well inside the byte range. TimeTrackerMessages
	 * registers a text for each one, so a new code needs an entry there as well, or
	 * TimeTrackerMessages.get throws for it.
	 */
	byte OP_JOB_CLOSED = 1;
	byte OP_EMPLOYEE_DATE_RESTRICTION = 2;
	byte OP_CUSTOM_NOT_BREAK = 3;
	byte OP_JOB_ACCESS_DENIED = 4;
	byte OP_PRESENCE_ACCESS_DENIED = 5;
	byte OP_ANY_PRESENCE_ACCESS_DENIED = 6;
	byte OP_JOB_WAS_DELETED = 7;
	byte OP_OVERTIME_BOOKED = 8;
	byte OP_HOLIDAY_BOOKED = 9;
	byte OP_SPECIALTIME_BOOKED = 10;
	byte OP_FLEXTIME_BOOKED = 11;
	byte OP_JOB_NOT_RELEASED_FOR_TT = 12;
	byte OP_MISCONFIG = 13;
	byte OP_DATE_RESTRICTION = 14;
	byte OP_PROJECT_RESTRICTION = 15;
	byte OP_BROKEN_LINK_PROJECT = 16;
	byte OP_DATABASE_ERROR = 17;
	byte OP_ATTRIBUTE_MISCONFIG = 18;
	byte OP_IGNORE_NULLTIME = 19;
	byte OP_INVALID_DURATION_FORMAT = 20;
	byte OP_INVALID_DATE_FORMAT = 21;
	byte OP_INVALID_TIME_FORMAT = 22;
	byte OP_NO_DATE = 23;
	byte OP_JOB_NOT_FOUND = 24;
	byte OP_PRESENCE_NOT_FOUND = 25;
	byte OP_EMPLOYEE_NOT_FOUND = 26;
	byte OP_MORE_THAN_ONE_EMPLOYEE_FOR_NAME = 27;
	byte OP_EMPTY_NAME = 28;
	byte OP_NO_TIME_OR_DURATION = 29;
	byte OP_MORE_THAN_ONE_JOB_FOR_NAME = 30;
	byte OP_INVALID_MODE = 31;
	byte OP_DUPLICATE_KEYS = 32;
	byte OP_ENTRY_NOT_FOUND = 33;
	byte OP_INVALID_PROCESSING_DIRECTIVE = 34;
	byte OP_DURATION_EXCEEDS_LIMIT = 35;
	byte OP_NO_FUTURE_TRACKING = 36;
	byte OP_JOB_ESTIMATED_TIME_EXCEEDED = 37;
	byte OP_NO_RUNNING_TIMER = 38;
	byte OP_UNKNOWN_ERROR = 39;
	byte OP_UPDATE_ADD_NOT_ALLOWED_FOR_START_END_ENTRIES = 40;
	byte OP_PRESENT_PERIOD_WITHOUT_NOTE = 41;
	byte OP_LOCATION_NOT_FOUND = 42;
	byte OP_PROJECT_PASSIVE = 43;
	byte OP_END_BEFORE_START = 44;
	byte OP_JOB_TIME_BILLED = 45;
	byte OP_DATE_BEFORE_PLAN_BEGIN = 46;
	byte OP_DATE_AFTER_PLAN_END = 47;
	byte OP_TRACKED_TIME_EXCEEDS_PLAN = 48;
	byte OP_TRACKED_TIME_EXCEEDS_PLAN_SUM = 49;
	byte OP_JOB_TIME_CHECKED = 50;
	byte OP_JOB_TIME_TO_BE_BILLED = 51;

	/*
	 * division methods
	 */
	/**
	 * Retrieve split option (SPLIT_... from model)
	 */
	int SPLIT_OPTION = 0;

	/**
	 * always split it
	 */
	int SPLIT_FORCE = 2;
	/**
	 * allow to split it
	 */
	int SPLIT_ALL = 1;
	/**
	 * allow, but don't split it
	 */
	int SPLIT_NONE = -1;
	/**
	 * force, but don't split it
	 */
	int SPLIT_FORCE_NONE = -2;


	/**
	 * access rights
	 */
	int ACCESS_ALL = 9; 								// modify entry
	/**
	 * The general access levels rise with their number, from no view at -1 up to full modification
	 * at 9. The project levels 2 to 4 form a separate, lower band with the same three steps, so
	 * the two sets never share a value.
	 */
	int ACCESS_READONLY = 8; 							// view entries
	int ACCESS_EXISTENCE = 7; 							// view depending on existence
	int ACCESS_NONE = -1; 								// no view access

	int ACCESS_PROJECT_ALL = 4; 						// allowed to change booked values
	int ACCESS_PROJECT_READONLY = 3;					// view only
	int ACCESS_PROJECT_EXISTENCE = 2; 					// view depending on existence


	/**
	 * possible things to show in tooltip
	 */
	final String SHOW_CUSTOMER = "SHOW_CUSTOMER";
	/**
	 * Each tooltip key's value is the same text as its constant name.
	 */
	final String SHOW_OCCUPATION = "SHOW_OCCUPATION";
	final String SHOW_LOCATION = "SHOW_LOCATION";
	final String SHOW_CONTRACT = "SHOW_CONTRACT";
	final String SHOW_COSTUNIT = "SHOW_COSTUNIT";
	final String SHOW_TICKET = "SHOW_TICKET";


	/**
	 * entry operations
	 */
	public byte ADD = 0;
	/**
	 * Entry operation codes 0, 1 and 2 reuse the byte values of MODE_HOURS to MODE_DAY and of
	 * OP_OK to OP_EMPLOYEE_DATE_RESTRICTION, so a byte alone does not show which set it belongs
	 * to.
	 */
	public byte MODIFY = 1;
	public byte DELETE = 2;

	/**
	 * time tracker adjust mode
	 */
	String DO_NOT_ALTER = "DO NOT ALTER";
	/**
	 * Adjust modes are strings with embedded spaces, so a value meant to equal one of them must
	 * match it exactly, spaces and case included.
	 */
	String INCREASE_ONLY = "INCREASE ONLY";
	String REDUCE_AND_INCREASE = "REDUCE AND INCREASE";
	String REDUCE_ONLY = "REDUCE ONLY";


	/**
	 * table definitions for timetracker
	 */
	public static final String TIMETRACKER_COLUMNS = "TimeTracker_Columns";
	/**
	 * Column identifiers are camel case and do not always mirror the constant name; COLUMN_REST,
	 * for example, holds "remainingTime". Look them up by constant rather than by spelling.
	 */
	public static final String COLUMN_DELETE = "delete";
	public static final String COLUMN_FROM_TO = "fromTo";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_ASSESSABLE = "assessable";
	public static final String COLUMN_NORMALIZED = "normalized";
	public static final String COLUMN_DAYS = "days";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_CUSTOMER = "customer";
	public static final String COLUMN_OCCUPATION = "occupation";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_CONTRACT = "contract";
	public static final String COLUMN_COSTUNIT = "costUnit";
	public static final String COLUMN_TICKET = "ticket";
	public static final String COLUMN_INTERNALNOTE = "internalNote";
	public static final String COLUMN_NETWORK_SECTION = "networkSection";
	public static final String COLUMN_TRAVEL_TYPE = "travelType";
	public static final String COLUMN_TRAVEL_RESOURCE = "travelResource";
	public static final String COLUMN_CLEARANCE = "clearance";
	public static final String COLUMN_KILOMTETERS = "kilometers";
	public static final String COLUMN_PART_PERCENT = "partPercent";
	public static final String COLUMN_DURATION_PART = "durationPart";
	public static final String COLUMN_REST = "remainingTime";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_PROJECT = "project";
	public static final String COLUMN_PLAN_PERCENT = "planPercent";


}

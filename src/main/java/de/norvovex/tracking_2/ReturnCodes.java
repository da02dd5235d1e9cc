package de.norvovex.tracking_2;

import java.util.Arrays;
import java.util.List;

/**
 * List of return codes for the TimeBase operations
 */
public class ReturnCodes {

  /**
   * Lookups scan this array in order and return the first match. A duplicate name or legacy code
   * is therefore answered by the earlier entry, and the callers always get these shared instances.
   */
  private static final ReturnCode[] VALS = {
    ReturnCode.OK,
    ReturnCode.JOB_CLOSED,
/**
 * No Entries before this Date for this Employee.
 */
    ReturnCode.EMPLOYEE_DATE_RESTRICTION,
/**
 * Breaks can not be Changed
 */
    ReturnCode.CUSTOM_NOT_BREAK,
/**
 * The job entered was not in the list of allowed jobs.
 */
    ReturnCode.JOB_ACCESS_DENIED,

    ReturnCode.PRESENCE_ACCESS_DENIED,
    ReturnCode.ANY_PRESENCE_ACCESS_DENIED,
    ReturnCode.JOB_WAS_DELETED,
/**
 * The booked Time is Overtime
 */
    ReturnCode.OVERTIME_BOOKED,
/**
 * You can't book Time/Presence in the Holiday Category
 */
    ReturnCode.HOLIDAY_BOOKED,
/**
 * You can´t book Time in specialtime except for 'Other Work' or 'Other Jobs'
 */
    ReturnCode.SPECIALTIME_BOOKED,
/**
 * You can´t book Time in Flextime except for 'Automatic Adjustment'
 */
    ReturnCode.FLEXTIME_BOOKED,
/**
 * The job you are trying to choose is not in a release for time tracking
 */
    ReturnCode.JOB_NOT_RELEASED_FOR_TT,
/**
 * The software is temporarily not available.
 */
    ReturnCode.MISCONFIG,
/**
 * no future entries if user is mapped to group which is mapped to roles which are marked with
 * GSA_TimeTracking_HasNoPowerForFutureEntries=true
 */
    ReturnCode.DATE_RESTRICTION,
/**
 * A task entered was not the project you chose.
 */
    ReturnCode.PROJECT_RESTRICTION,
/**
 * A job you are trying to choose is linked to a project that is closed or invalid
 */
    ReturnCode.BROKEN_LINK_PROJECT,
    ReturnCode.DATABASE_ERROR,
/**
 * Missing values for mandatory features
 */
    ReturnCode.ATTRIBUTE_MISCONFIG,
/**
 * A zero value was booked
 */
    ReturnCode.IGNORE_NULLTIME,
    ReturnCode.INVALID_DURATION_FORMAT,
    ReturnCode.INVALID_DATE_FORMAT,
    ReturnCode.INVALID_TIME_FORMAT,
    ReturnCode.NO_DATE,
/**
 * The job is not existing anymore
 */
    ReturnCode.JOB_NOT_FOUND,
/**
 * No valid Presencetype was submitted
 */
    ReturnCode.PRESENCE_NOT_FOUND,
    ReturnCode.EMPLOYEE_NOT_FOUND,
    ReturnCode.MORE_THAN_ONE_EMPLOYEE_FOR_NAME,
    ReturnCode.EMPTY_NAME,
/**
 * For importing bookings a time or a duration value must be set
 */
    ReturnCode.NO_TIME_OR_DURATION,
/**
 * The job could not be identified unambiguously from the job number and job name.
 */
    ReturnCode.MORE_THAN_ONE_JOB_FOR_NAME,
    ReturnCode.INVALID_MODE,
    ReturnCode.DUPLICATE_KEYS,
/**
 * Timerecording could not be found for deletion
 */
    ReturnCode.ENTRY_NOT_FOUND,
    ReturnCode.INVALID_PROCESSING_DIRECTIVE,
    ReturnCode.DURATION_EXCEEDS_LIMIT,
    ReturnCode.NO_FUTURE_TRACKING,
/**
 * The new estimated time or budget are exceeded by the current total time tracking 
 */
    ReturnCode.JOB_ESTIMATED_TIME_EXCEEDED,
    ReturnCode.NO_RUNNING_TIMER,
    ReturnCode.JOB_TIME_BILLED,
/**
 * If the time has no status OPEN, ENTERED or REJECTED, its value can't be modified.
 */
    ReturnCode.JOB_TIME_CHECKED,
    ReturnCode.JOB_TIME_TO_BE_BILLED,
    ReturnCode.UNKNOWN_ERROR,
  };

  /**
   * Gets the instance of the ReturnCode implementation, based on the given
   * name. 
   * @param name
   * @return The instance with the given name. (Always the same instance).
   */
  public static ReturnCode forName(String name) throws ClassNotFoundException {
    ReturnCode[] v = VALS;
    // A null name matches nothing here, so it ends in the exception below.
    for (int i = 0; i < v.length; i++)
      if (v[i].name.equals(name))
        return v[i];
    // An unknown name raises a checked exception, while an unknown legacy code raises an unchecked
    // one.
    throw new ClassNotFoundException(
        "Invalid ReturnCode name: '" + name + "'");
  }

  /**
   * Gets the instance of the ReturnCode implementation, based on the given
   * legacy code. 
   * @param legacyCode
   * @return The instance with the given legacy code. (Always the same instance).
   */
  public static ReturnCode forLegacyCode(byte legacyCode) {
    ReturnCode[] v = VALS;
    for (int i = 0; i < v.length; i++)
      if (v[i].legacyCode == legacyCode)
        return v[i];
    // Unlike forName, this failure is unchecked, so callers are not forced to handle it.
    throw new RuntimeException(
        "Invalid legacy code: '" + legacyCode + "'");
  }

  /**
   * Instance form of forName, with the same lookup, the same shared instances and the same
   * exception.
   */
  public ReturnCode create(String name) throws ClassNotFoundException {
    return forName(name);
  }

  public List<ReturnCode> getAll() {
    // Arrays.asList gives a fixed-size view backed by VALS. add and remove throw, and set writes
    // into the array that forName and forLegacyCode search.
    return Arrays.<ReturnCode> asList(VALS);
  }

  public static ReturnCode[] all() {
    // Returns the array itself, not a copy. Changing an element changes what the lookups find.
    return VALS;
  }

}

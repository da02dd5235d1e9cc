/*
 * Adjusts planning period bounds that fall on a day boundary. Both helpers pass null through and
 * call PersonDayTime.normalize first.
 */
package de.norvovex.projectPlanning.util;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Calendar;

/**
 * Helpers for planning periods, whose bounds are points in a person's working time: a day and the
 * share of that day's work (0.0 its start, 1.0 its end).
 */
public class ProjectPlanningUtils
{

  /**
   * A start as the day it really begins on: a start at the end of a day (share 1.0) is the start
   * of the next day. Example: the 5th at 1.0 gives the 6th at 0.0.
   */
  public static PersonDayTime normalizeStart (PersonDayTime start)
  {
    if (start == null)
    {
      return null;
    }
    
    return start.normalize();
  }
  
  
  /**
   * An end as the day it really ends on: an end at the start of a day (share 0.0) is the end of
   * the previous day. Example: the 3rd at 0.0 gives the 2nd at 1.0.
   */
  public static PersonDayTime normalizeEnd (PersonDayTime end)
  {
    if (end == null)
    {
      return null;
    }
    
    PersonDayTime normalized = end.normalize();
    
    // An end left at share 0.0 after normalize moves to share 1.0 of the previous calendar day.
    // Calendar handles the turn of a month or year, so the 1st of March at 0.0 gives the last day
    // of February at 1.0.
    if (normalized.getPersonTime() == 0.0)
    {
      Calendar day = Calendar.getInstance();
      day.setTime (normalized.getDay());
      day.add (Calendar.DAY_OF_MONTH, -1);
      
      return new PersonDayTime (day.getTime(), 1.0);
    }
    
    return normalized;
  }

}

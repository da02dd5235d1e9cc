/*
 * Keeps one table's name and its text attributes in a map, filled through set and read through
 * get. getPriorityForTimeMode reads those attributes to pick a whole-number priority, and an
 * attribute for the time mode wins over the general "Priority".
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition of one time tracker table: its name and the text attributes of the table document
 * (for example "Visible" or the priorities per time mode).
 */
public class TableTemplate implements TimeTrackerConstants {

  private String name;

  /**
   * Starts empty; set on an existing attribute replaces its text, so each attribute holds one
   * value.
   */
  private Map<String, String> attributes = new HashMap<String, String>();


  public TableTemplate( String name ) {
    this.name = name;
  }


  public String getName() {
    return name;
  }


  /**
   * Attribute text, or null when the table document did not have it.
   */
  public String get( String attribute ) {
    return attributes.get( attribute );
  }


  public void set( String attribute, String value ) {
    attributes.put( attribute, value );
  }


  /**
   * Priority of this table for the time mode. It is read from "Priority_Hours",
   * "Priority_HalfDay" or "Priority_Day" for the modes MODE_HOURS, MODE_HALFDAY and MODE_DAY, then
   * from "Priority". A missing or blank attribute gives 0.
   */
  public Integer getPriorityForTimeMode( byte timeMode ) {

    // Any other timeMode leaves attribute null, so only "Priority" is read.
    String attribute = null;
    if( timeMode == MODE_HOURS )
      attribute = "Priority_Hours";
    else if( timeMode == MODE_HALFDAY )
      attribute = "Priority_HalfDay";
    else if( timeMode == MODE_DAY )
      attribute = "Priority_Day";

    String priority = attribute == null ? null : get( attribute );
    // Example for MODE_DAY: "Priority_Day" is "  " and "Priority" is "5"; the blank text falls
    // through to "Priority", and the result is 5.
    if( priority == null || priority.trim().length() == 0 )
      priority = get( "Priority" );
    if( priority == null || priority.trim().length() == 0 )
      return Integer.valueOf( 0 );

    // Only text that is not blank gets here; it is trimmed before Value.toInt converts it.
    return Integer.valueOf( Value.toInt( priority.trim() ) );
  }


  public String toString() {
    return "TableTemplate " + name + ": " + attributes;
  }

}

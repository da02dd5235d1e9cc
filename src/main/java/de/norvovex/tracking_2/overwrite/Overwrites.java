/*
 * Keeps two parallel lists with one day and one period per overwritten part, appended together in
 * add and emptied together in clear, so index i of get and getDay always describes the same part.
 */
package de.norvovex.tracking_2.overwrite;

import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Times of existing entries that were overwritten (cut out) by new entries and are not saved
 * yet. While there are any, the time tracker keeps the user on the current days.
 */
public class Overwrites {

  private List<DateTime> days = new ArrayList<DateTime>();
  private List<TimePeriod> periods = new ArrayList<TimePeriod>();


  /**
   * Records the parts cut out on day; null parts are skipped.
   */
  public void add( DateTime day, Collection<TimePeriod> cut ) {
    // cut itself must not be null; each non-null period adds its own day entry, so a day with
    // three cut parts appears three times in days.
    for( TimePeriod period : cut ) {
      if( period != null ) {
        days.add( day );
        periods.add( period );
      }
    }
  }


  /**
   * Number of overwritten parts.
   */
  public int size() {
    return periods.size();
  }


  public TimePeriod get( int index ) {
    return periods.get( index );
  }


  public DateTime getDay( int index ) {
    return days.get( index );
  }


  public void clear() {
    days.clear();
    periods.clear();
  }


  public String toString() {
    return "Overwrites: " + periods;
  }

}

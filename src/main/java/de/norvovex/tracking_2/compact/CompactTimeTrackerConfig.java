/*
 * Holds the application and the time tracker base that the compact view is configured with; its
 * only behaviour is a text form that appends the base's own text.
 */
package de.norvovex.tracking_2.compact;

import com.infodesire.v20.application.Application;

import de.norvovex.tracking_2.TimeTrackerBase;

/**
 * Configuration of the compact tracking view of gui5: the time tracker it shows.
 */
public class CompactTimeTrackerConfig {

  private Application application;

  private TimeTrackerBase base;


  public CompactTimeTrackerConfig( Application application, TimeTrackerBase base ) {
    this.application = application;
    this.base = base;
  }


  public String toString() {
    return "CompactTimeTrackerConfig " + base;
  }

}

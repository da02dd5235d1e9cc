/*
 * Reuses the whole TimeTrackerView for the gui5 interface, passes false to the parent constructor
 * and gives the view its own gui5 reference.
 */
package de.norvovex.tracking_2.gui5;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.gui5.Gui5Ref;

import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerView;

/**
 * The time tracker screen of the gui5 interface: the same parts as TimeTrackerView, under the
 * gui5 reference "TimeTrackerView", without the occupation chart.
 */
public class Gui5TimeTrackerView extends TimeTrackerView {

  public Gui5TimeTrackerView( Application application, TimeTrackerBase base ) {
    super( base, false );
    // The reference is set only after the parent constructor has built the view.
    setRef( new Gui5Ref( "TimeTrackerView" ) );
  }

}

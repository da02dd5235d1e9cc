/*
 * Declares the callbacks a tracker view offers: reloading, its action listener, and checking for
 * unsaved data.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.application.ExtendedActionListener;

public interface TimeTrackerViewAdapter {

  public void reloadView( boolean reloadData, boolean install );

  public ExtendedActionListener getViewActionListener();

  public boolean hasUnsavedData( boolean force );

}

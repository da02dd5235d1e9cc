/*
 * Contract for laying out a progress tracker model's rows in a host View through setup.
 */
package de.norvovex.tracking.progress;

import com.infodesire.v20.gui.View;

/**
 * Shows a ProgressTrackerModel in a host view.
 */
public interface ProgressTrackerView {

  /**
   * Builds the view's content from the model.
   */
  void setup();

  View getView();

}

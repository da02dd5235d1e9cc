/*
 * Read and edit contract behind the progress tracker view. Rows are addressed by index, from 0 to
 * getRowCount() - 1, and edited times to completion are written by save.
 */
package de.norvovex.tracking.progress;

import de.norvovex.pmkernel.Entity;

/**
 * The rows of the progress tracker: one per job or process, with estimated time, tracked time,
 * time to completion and progress. Times are hours.
 */
public interface ProgressTrackerModel {

  int getRowCount();

  Entity getEntity( int row );

  String getCaption( int row );

  double getEstimatedTime( int row );

  double getTrackedTime( int row );

  /**
   * Hours still needed, or null when nobody estimated them.
   */
  Double getTimeToCompletion( int row );

  /**
   * Only rows of jobs can be changed.
   */
  boolean isEditable( int row );

  /**
   * A null hours value means no estimate, matching what getTimeToCompletion returns.
   */
  void setTimeToCompletion( int row, Double hours );

  /**
   * Done part in percent, or null when it cannot be told.
   */
  Double getProgress( int row );

  boolean isClosed( int row );

  /**
   * Writes the changed times to completion.
   */
  void save() throws Exception;

}

/*
 * Holds the plan view settings as plain getter and setter pairs. ProjectPlanView keeps its column
 * list here and passes the view mode to each field column's lock check. The new-row count is read
 * with getNewEntityRowsCount but written with setNewEntityRows.
 */
package de.norvovex.projectPlanning;

import java.util.List;

/**
 * Settings of the plan view: its columns and how entities are shown, ordered and edited.
 */
public interface PlanViewConfiguration
{

  /**
   * Columns in display order; ProjectPlanView turns list index c into grid position c + 2.
   */
  List<PlanViewColumn> getColumns();

  void setColumns (List<PlanViewColumn> columns);

  byte getDetailLevel();

  void setDetailLevel (byte detailLevel);

  /**
   * The name of the order of the rows, for example "EndStart".
   */
  String getOrder();

  void setOrder (String order);

  /**
   * How many empty rows for new entities the view offers.
   */
  int getNewEntityRowsCount();

  void setNewEntityRows (int newEntityRows);

  byte getDurationFormat();

  void setDurationFormat (byte durationFormat);

  byte getViewMode();

  void setViewMode (byte viewMode);

  byte getDateRange();

  void setDateRange (byte dateRange);

  boolean getJobMode();

  void setJobMode (boolean jobMode);

  TimingEditMode getTimingEditMode();

  void setTimingEditMode (TimingEditMode timingEditMode);

  TimingColorMode getTimingColorMode();

  void setTimingColorMode (TimingColorMode timingColorMode);

}

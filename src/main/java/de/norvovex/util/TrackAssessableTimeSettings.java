/*
 * Read-only accessors for the presets the assessable-time dialog shows, such as periods, filters,
 * sorting and time data modes, plus a reload method.
 */
package de.norvovex.util;

import com.infodesire.v20.document.ValueList;

/**
 * Settings of the assessable-time dialog and view: which parameters the dialog offers and with
 * which presets.
 */
public interface TrackAssessableTimeSettings {

  String getDefaultPeriod();

  ValueList getChartPeriods();

  boolean getSingleProjectFilter();

  boolean getHideEmployeeFilter();

  boolean getShowBeginDateField();

  boolean getShowEndDateField();

  String getPresetCheckMode();

  String getPresetedTimeDataMode();

  ValueList getTimeDataModes();

  boolean getOptionTakePriceFromPeriodOccupation();

  String getTimeSortingMode();

  boolean getShowSortingMode();

  void reload();

}

/*
 * Holds the settings for tracking assessable times, each field starting with a built-in default.
 * reload() reads the config document "TrackAssessableTimeSettings"/"Default" and overwrites each
 * setting whose key the document contains. The constructor calls reload() once, so a new instance
 * already reflects the stored configuration, and later calls re-read it. A missing document or key
 * leaves the current value in place, so removing a key does not restore its default until a new
 * instance is built. Setters change only the in-memory value; nothing in this class writes back to
 * the datastore.
 */
package de.norvovex.util;

import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;

public class DefaultTrackAssessableTimeSettings implements TrackAssessableTimeSettings {

  
  /**
   * Name of the sorting option; the SORT_ constants below are string codes for timeSortingMode,
   * and SORT_DATE is its default.
   */
  public final static String ASSESSABLE_TIME_SORTING = "AssesableTimeSorting";
  
  public final static String SORT_DATE = "0";
  
  public final static String SORT_EMPLOYEE_DATE = "1";
  
  public final static String SORT_JOB_DATE = "2";
  

  /**
   * Document from the most recent reload(); it is overwritten on every call and is null when the
   * datastore returned no document.
   */
  private Document document;
  
  /**
   * Must be non-null, because the constructor calls reload() at once and reload() dereferences it
   * without a check.
   */
  private ConfigDatastore configDatastore;
  
  
  /**
   * Field initializers run before this constructor body, even those declared further down the
   * class, so every default is in place before reload() overrides it.
   */
  public DefaultTrackAssessableTimeSettings( ConfigDatastore configDatastore ) {
    this.configDatastore = configDatastore;
    reload();
  }
  
  
  /**
   * Defaults to true, so the field is shown unless the config sets ShowBeginDateField to false;
   * showEndDateField behaves the same.
   */
  private boolean showBeginDateField = true;

  public boolean getShowBeginDateField() {
    return showBeginDateField;
  }

  public void setShowBeginDateField( boolean showBeginDateField ) {
    this.showBeginDateField = showBeginDateField;
  }

  private boolean showEndDateField = true;

  /**
   * Starts as null and stays null until the document has a ChartPeriods key, so callers of the
   * getter must handle null; chartPeriodsMoveTime and timeDataModes behave the same.
   */
  private ValueList chartPeriods;

  private ValueList chartPeriodsMoveTime;

  public boolean getShowEndDateField() {
    return showEndDateField;
  }

  public void setShowEndDateField( boolean showEndDateField ) {
    this.showEndDateField = showEndDateField;
  }

  public ValueList getChartPeriods() {
    return chartPeriods;
  }

  public void setChartPeriods( ValueList chartPeriods ) {
    this.chartPeriods = chartPeriods;
  }

  public ValueList getChartPeriodsMoveTime() {
    return chartPeriodsMoveTime;
  }

  public void setChartPeriodsMoveTime( ValueList chartPeriodsMoveTime ) {
    this.chartPeriodsMoveTime = chartPeriodsMoveTime;
  }

  /**
   * Filters and most display and edit flags below default to false and become true only when the
   * config sets them.
   */
  private boolean singleProjectFilter = false;

  public boolean getSingleProjectFilter() {
    return singleProjectFilter;
  }

  public void setSingleProjectFilter( boolean singleProjectFilter ) {
    this.singleProjectFilter = singleProjectFilter;
  }

  private boolean hideEmployeeFilter = false;

  private ValueList timeDataModes;

  public boolean getHideEmployeeFilter() {
    return hideEmployeeFilter;
  }

  public void setHideEmployeeFilter( boolean hideEmployeeFilter ) {
    this.hideEmployeeFilter = hideEmployeeFilter;
  }

  public ValueList getTimeDataModes() {
    return timeDataModes;
  }

  public void setTimeDataModes( ValueList timeDataModes ) {
    this.timeDataModes = timeDataModes;
  }
 
  /**
   * Defaults to "all"; reload() replaces it only when PresetCheckMode holds a non-null value.
   */
  private String presetCheckMode = "all";

  public String getPresetCheckMode() {
    return presetCheckMode;
  }

  public void setPresetCheckMode( String presetCheckMode ) {
    this.presetCheckMode = presetCheckMode;
  }

  private boolean optionTakePriceFromPeriodOccupation = false;

  /**
   * Has no initializer and so starts false, as do invoiceCreation and showSortingMode.
   */
  private boolean extraTabForTimes;

  public boolean getOptionTakePriceFromPeriodOccupation() {
    return optionTakePriceFromPeriodOccupation;
  }

  public void
      setOptionTakePriceFromPeriodOccupation( boolean optionTakePriceFromPeriodOccupation ) {
    this.optionTakePriceFromPeriodOccupation = optionTakePriceFromPeriodOccupation;
  }

  public boolean getExtraTabForTimes() {
    return extraTabForTimes;
  }

  public void setExtraTabForTimes( boolean extraTabForTimes ) {
    this.extraTabForTimes = extraTabForTimes;
  }

  private boolean showOccupation = false;

  public boolean getShowOccupation() {
    return showOccupation;
  }

  public void setShowOccupation( boolean showOccupation ) {
    this.showOccupation = showOccupation;
  }
  
  private boolean showLocation = false;

  public boolean getShowLocation() {
    return showLocation;
  }

  public void setShowLocation( boolean showLocation ) {
    this.showLocation = showLocation;
  }

  private boolean showInternalNote = false;

  public boolean getShowInternalNote() {
    return showInternalNote;
  }

  public void setShowInternalNote( boolean showInternalNote ) {
    this.showInternalNote = showInternalNote;
  }

  private boolean extraTabForForeignInvoiceLines = false;

  public boolean getExtraTabForForeignInvoiceLines() {
    return extraTabForForeignInvoiceLines;
  }

  public void
      setExtraTabForForeignInvoiceLines( boolean extraTabForForeignInvoiceLines ) {
    this.extraTabForForeignInvoiceLines = extraTabForForeignInvoiceLines;
  }
  
  private boolean editOccupation = false;

  public boolean getEditOccupation() {
    return editOccupation;
  }

  public void setEditOccupation( boolean editOccupation ) {
    this.editOccupation = editOccupation;
  }

  private boolean editLocation = false;

  public boolean getEditLocation() {
    return editLocation;
  }

  public void setEditLocation( boolean editLocation ) {
    this.editLocation = editLocation;
  }

  private boolean editInternalNote = false;

  public boolean getEditInternalNote() {
    return editInternalNote;
  }

  public void setEditInternalNote( boolean editInternalNote ) {
    this.editInternalNote = editInternalNote;
  }

  private boolean extraTabForContracts = false;

  public boolean getExtraTabForContracts() {
    return extraTabForContracts;
  }

  public void setExtraTabForContracts( boolean extraTabForContracts ) {
    this.extraTabForContracts = extraTabForContracts;
  }

  public boolean getInvoiceCreation() {
    return invoiceCreation;
  }

  public void setInvoiceCreation( boolean invoiceCreation ) {
    this.invoiceCreation = invoiceCreation;
  }

  
  /**
   * Default data mode, replaced by reload() only when PresetedTimeDataMode holds a non-null value.
   */
  private String presetedTimeDataMode = "Zeitschnipsel";

  public String getPresetedTimeDataMode() {
    return presetedTimeDataMode;
  }

  public void setPresetedTimeDataMode( String presetedTimeDataMode ) {
    this.presetedTimeDataMode = presetedTimeDataMode;
  }

  private boolean invoiceCreation;

  private boolean updateProjectsOnlyAfterCompleteCheck = false;

  public boolean getUpdateProjectsOnlyAfterCompleteCheck() {
    return updateProjectsOnlyAfterCompleteCheck;
  }

  public void setUpdateProjectsOnlyAfterCompleteCheck( boolean updateProjectsOnlyAfterCompleteCheck ) {
    this.updateProjectsOnlyAfterCompleteCheck = updateProjectsOnlyAfterCompleteCheck;
  }

  /**
   * Starts as SORT_DATE, that is "0"; a config value of "1" or "2" selects the other SORT_ codes.
   */
  private String timeSortingMode = SORT_DATE;

  private boolean showSortingMode;

  public String getTimeSortingMode() {
    return timeSortingMode;
  }

  public void setTimeSortingMode( String timeSortingMode ) {
    this.timeSortingMode = timeSortingMode;
  }

  public boolean getShowSortingMode() {
    return showSortingMode;
  }

  public void setShowSortingMode( boolean showSortingMode ) {
   this.showSortingMode = showSortingMode;
  }
  
  /**
   * Stored as the string form of the NamedPeriod constant, not as the enum, so config can replace
   * it with any string.
   */
  private String defaultPeriod = NamedPeriod.LAST_CALENDAR_MONTH.toString();

  public String getDefaultPeriod() {
    return defaultPeriod;
  }

  public void setDefaultPeriod( String defaultPeriod ) {
      this.defaultPeriod = defaultPeriod;
  }
  
  private boolean showCommentFieldJob = false;
  
  public boolean getShowCommentFieldJob() {
    return showCommentFieldJob;
  }

  public void setShowCommentFieldJob( boolean showCommentFieldJob ) {
    this.showCommentFieldJob = showCommentFieldJob;
  }
  
  /**
   * Both check flags default to false and are set only from their own boolean keys in reload().
   */
  private boolean presetCheckFlag = false;
  
  public boolean getPresetCheckFlag() {
    return presetCheckFlag;
  }
  
  private boolean ACLCheckFlag = false;
  
  public boolean getACLCheckFlag() {
    return ACLCheckFlag;
  }
  
  public void setPresetCheckFlag( boolean presetCheckFlag ) {
    this.presetCheckFlag = presetCheckFlag;
  }

  public void setACLCheckFlag( boolean aCLCheckFlag ) {
    ACLCheckFlag = aCLCheckFlag;
  }

  /**
   * Settings are applied one key at a time, each guarded by hasValue, so one absent key never
   * affects another. Boolean and list keys are passed on as read. The four string settings,
   * PresetCheckMode, PresetedTimeDataMode, TimeSortingMode and DefaultPeriod, also require a
   * non-null value, so an explicit null in the document keeps the current string rather than
   * replacing it. For example, with TimeSortingMode present but null, timeSortingMode stays "0".
   */
  public void reload() {
    document = configDatastore.getConfigDocument( "TrackAssessableTimeSettings", "Default" );
    // No document means no change: every field keeps its default on the first load, or its earlier
    // value on later loads.
    if ( document != null ) {
      if ( document.hasValue( "ShowBeginDateField" ) ) {
        setShowBeginDateField( document.booleanValue( "ShowBeginDateField" ) );
      }
      if ( document.hasValue( "ShowEndDateField" ) ) {
        setShowEndDateField( document.booleanValue( "ShowEndDateField" ) );
      }
      if ( document.hasValue( "ChartPeriods" ) ) {
        // The ValueList from the document is stored as returned, and getChartPeriods() later hands
        // out that same reference.
        setChartPeriods( document.collectionValue( "ChartPeriods" ) );
      }
      if ( document.hasValue( "ChartPeriodsMoveTime" ) ) {
        setChartPeriodsMoveTime( document.collectionValue( "ChartPeriodsMoveTime" ) );
      }
      if ( document.hasValue( "SingleProjectFilter" ) ) {
        setSingleProjectFilter( document.booleanValue( "SingleProjectFilter" ) );
      }
      if ( document.hasValue( "HideEmployeeFilter" ) ) {
        setHideEmployeeFilter( document.booleanValue( "HideEmployeeFilter" ) );
      }
      if ( document.hasValue( "TimeDataModes" ) ) {
        setTimeDataModes( document.collectionValue( "TimeDataModes" ) );
      }
      // Presence alone is not enough for strings: the value must also be non-null before
      // stringValue is read.
      if ( document.hasValue( "PresetCheckMode" )
          && !document.getValue( "PresetCheckMode" ).isNull() ) {
        setPresetCheckMode( document.stringValue( "PresetCheckMode" ) );
      }
      if ( document.hasValue( "OptionTakePriceFromPeriodOccupation" ) ) {
        setOptionTakePriceFromPeriodOccupation( document.booleanValue( "OptionTakePriceFromPeriodOccupation" ) );
      }
      if ( document.hasValue( "ShowOccupation" ) ) {
        setShowOccupation( document.booleanValue( "ShowOccupation" ) );
      }
      if ( document.hasValue( "ShowLocation" ) ) {
        setShowLocation( document.booleanValue( "ShowLocation" ) );
      }
      if ( document.hasValue( "ShowInternalNote" ) ) {
        setShowInternalNote( document.booleanValue( "ShowInternalNote" ) );
      }
      if ( document.hasValue( "ExtraTabForTimes" ) ) {
        setExtraTabForTimes( document.booleanValue( "ExtraTabForTimes" ) );
      }
      if ( document.hasValue( "ExtraTabForForeignInvoiceLines" ) ) {
        setExtraTabForForeignInvoiceLines( document.booleanValue( "ExtraTabForForeignInvoiceLines" ) );
      }
      if ( document.hasValue( "ExtraTabForContracts" ) ) {
        setExtraTabForContracts( document.booleanValue( "ExtraTabForContracts" ) );
      }
      if ( document.hasValue( "EditOccupation" ) ) {
        setEditOccupation( document.booleanValue( "EditOccupation" ) );
      }
      if ( document.hasValue( "EditLocation" ) ) {
        setEditLocation( document.booleanValue( "EditLocation" ) );
      }
      if ( document.hasValue( "EditInternalNote" ) ) {
        setEditInternalNote( document.booleanValue( "EditInternalNote" ) );
      }
      // invoiceCreation is read in the same way as the other flags, although its field is declared
      // further down the class.
      if ( document.hasValue( "InvoiceCreation" ) ) {
        setInvoiceCreation( document.booleanValue( "InvoiceCreation" ) );
      }
      if ( document.hasValue( "PresetedTimeDataMode" ) && !document.getValue( "PresetedTimeDataMode" ).isNull() ) {
        setPresetedTimeDataMode( document.stringValue( "PresetedTimeDataMode" ) );
      }
      if ( document.hasValue( "UpdateProjectsOnlyAfterCompleteCheck" ) ) {
        setUpdateProjectsOnlyAfterCompleteCheck( document.booleanValue( "UpdateProjectsOnlyAfterCompleteCheck" ) );
      }
      // The string is not checked against the SORT_ codes, so any value in the config is kept as
      // is.
      if ( document.hasValue( "TimeSortingMode" ) && !document.getValue( "TimeSortingMode" ).isNull() ) {
        setTimeSortingMode( document.stringValue( "TimeSortingMode" ) );
      }
      if ( document.hasValue( "ShowSortingMode" ) ) {
       setShowSortingMode( document.booleanValue( "ShowSortingMode" ) );
      }
      // Nothing checks that the string names a NamedPeriod, so an unknown name is stored
      // unchanged.
      if ( document.hasValue( "DefaultPeriod" ) && !document.getValue( "DefaultPeriod" ).isNull() ) {
        setDefaultPeriod( document.stringValue( "DefaultPeriod" ) );
      }
      if ( document.hasValue( "ShowCommentFieldJob" ) ) {
        setShowCommentFieldJob( document.booleanValue( "ShowCommentFieldJob" ) );
      }
      if ( document.hasValue( "PresetCheckFlag" ) ) {
        setPresetCheckFlag( document.booleanValue( "PresetCheckFlag" ) );
      }
      // Last key applied; a new setting added to the class needs its own guarded block here, or it
      // keeps its default forever.
      if ( document.hasValue( "ACLCheckFlag" ) ) {
        setACLCheckFlag( document.booleanValue( "ACLCheckFlag" ) );
      }
    }
  }

}

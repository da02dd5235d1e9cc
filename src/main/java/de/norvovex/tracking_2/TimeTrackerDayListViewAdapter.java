package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.SimpleCompoundKey;

import de.norvovex.pmkernel.EntityFinder;

import java.text.Format;
import java.text.NumberFormat;
import java.util.Set;

/**
 * Access to the day list view for code working on its rows. Rows count from 0, and the option
 * argument of hasValue and getValue takes SPLIT_OPTION to respect the split setting.
 */
public interface TimeTrackerDayListViewAdapter {

	/**
	 * remove current log
	 */
	void removeLog();


	/**
	 * Check, if column name exists and is not empty at row
	 *
	 * @param columnName
	 * @param row
	 * @param option if SPLIT_OPTION, consider split option
	 * @return
	 */
	public boolean hasValue( String columnName, int row, int option );
	
	
	/**
	 * Test and retrieve value from given row (0.. ) for column (by name)
	 *
	 * @param columnName
	 * @param row
	 * @return null, if no value or invalid access
	 */
	public Value getValue( String columnName, int row, int option );	

	
	/**
	 * Show error, if silent flag is not set
	 * @param errorText
	 */
	public void showError(String hiddenErrorText, String errorText);
	
	/**
	 * Single-text variant of showError; the two-argument form takes a separate hidden text.
	 */
	public void showError(String message);

	
	public void addLogMessage(LogMessage logMessage, boolean showMessage, boolean doublicatesOnly);

	
	/**
	 * Checks, if current occupation specifies a job
	 * @return
	 */
	public boolean isJob(String columnName);	
	
	
	/**
	 * Set value in row for specified column to value
	 * 
	 * @param name
	 * @param row
	 * @param value
	 */
	public void setValue(String name, int row, int column, Value value);


	/**
	 * Retrieve number format for users preference (most surely based on language)
	 *
	 * @return
	 */
	public NumberFormat getUserNumberFormat();	
	
	
	/**
	 * Improved view enabled?
	 * @return
	 */
	public boolean getImprovedView();	
	
	
	/**
	 * Format of internal note
	 */
	public Format getInternalNoteFormat();


	public String getInternalNoteFormatString();

	
	/**
	 * Show format exception message
	 * @param exceptionMessage
	 */
	public void showWarning(String exceptionMessage);	
	
	
	/**
	 * Bounds of internal note inside the list
	 */
	public Comparable<?> getInternalNoteMin();

	/**
	 * Upper bound paired with getInternalNoteMin. Both are Comparable<?>, so callers must know the
	 * concrete type before comparing.
	 */
	public Comparable<?> getInternalNoteMax();
	

	/**
	 * Retrieve job id by its name inside the list
	 * @param jobName
	 * @return
	 */
	public String getJobId(String jobName);


	/**
	 * Show import log
	 * @param log
	 */
	public void showLog(MemoryLog log);
	
	
	/**
	 * Internal note found?
	 */
	public boolean getInternalNoteNull();

	
	/**
	 * Retrieve entity finder of the list
	 * @return
	 */
	public EntityFinder getEntityFinder();
	
	
	/**
	 * Read side of setRemainingTimeInput.
	 */
	public boolean getRemainingTimeInput();
	
	/**
	 * Enable remaining time input
	 * @param remainingTimeInput
	 */
	public void setRemainingTimeInput(boolean remainingTimeInput);


	/**
	 * Retrieve field count of new lines inside the current list
	 * @param line
	 * @return
	 */
	public int getNewFieldCount(int line);


	/**
	 * Retrieve add count of add new entries
	 * @return
	 */
	public int getAddNewJobsCount();

	
	/**
	 * Update occupation?
	 * @return
	 */
	public boolean getUpdateOccupation();	


	/**
	 * Retrieve keys of all entries to be billed
	 * @return
	 */
	public Set<SimpleCompoundKey> getBilledTimeTrackings();

	
	/**
	 * Preset duration option enabled?
	 * @return
	 */
	public boolean getPresetDuration();
	
	
	/**
	 * Preset location option enabled?
	 * @return
	 */
	public boolean getPresetLocation();

	
	/**
	 * Preset occupation option enabled?
	 * @return
	 */
	public boolean getPresetOccupation();

	
	public String getManualDateTimeString(DateTime dateTime);
	
	public String getInternalName(String columnName);
	
}

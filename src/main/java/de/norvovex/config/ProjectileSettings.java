/*
 * Every getter passes a field name to one of four typed readers, and each reader asks isSet first,
 * so the document and the field are touched only when a value is really there. Nothing is cached:
 * each call reads the document again, so several calls can see different values if the document
 * changes between them. Both the plain settings and the ProjectileDefault switches go through the
 * same readers.
 */
package de.norvovex.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.pmkernel.WorkingTimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the application, read from a settings document: each setting is the field of
 * the same name (e.g. getAllowOverBilling reads AllowOverBilling). A field that is missing or
 * empty gives false, 0 or null. Without a document all settings have these values.
 */
public class ProjectileSettings implements ProjectileDefault {

	/**
	 * May be null, since the constructor accepts anything; the readers rely on isSet to catch
	 * that.
	 */
	private final Document document;

	public ProjectileSettings( Document document ) {
		this.document = document;
	}

	/**
	 * The settings document, or null.
	 */
	public Document getDocument() {
		return document;
	}

	private boolean isSet( String field ) {
		// The checks run in this order so that hasValue and getValue are called only on a non-null
		// document, and getValue only for a field that exists.
		return document != null && document.hasValue( field ) && !document.getValue( field ).isNull();
	}

	private boolean booleanValue( String field ) {
		// An absent or empty field reads as false, so every switch defaults to off.
		return isSet( field ) && document.booleanValue( field );
	}

	private int intValue( String field ) {
		// A missing field and an explicit 0 look the same to callers.
		return isSet( field ) ? document.intValue( field ) : 0;
	}

	private double doubleValue( String field ) {
		return isSet( field ) ? document.doubleValue( field ) : 0;
	}

	private String stringValue( String field ) {
		// Callers get null both for an absent field and for a field without a value.
		return isSet( field ) ? document.stringValue( field ) : null;
	}

	// settings

	public boolean getAllowOverBilling() {
		return booleanValue( "AllowOverBilling" );
	}

	public boolean getGenerateCompletePayment() {
		return booleanValue( "GenerateCompletePayment" );
	}

	public boolean getIsRealtechVersion() {
		return booleanValue( "IsRealtechVersion" );
	}

	/**
	 * 0: no restriction of item sheet dates; 1 and 2: the restrictions the item sheet applies.
	 */
	public int getItemSheetDateRestriction() {
		return intValue( "ItemSheetDateRestriction" );
	}

	public int getMealReductOption() {
		return intValue( "MealReductOption" );
	}

	public boolean getProjectTimeIsWorkingTime() {
		return booleanValue( "ProjectTimeIsWorkingTime" );
	}

	public double getThresholdHealthInsurance() {
		return doubleValue( "ThresholdHealthInsurance" );
	}

	public double getThresholdPensionInsurance() {
		return doubleValue( "ThresholdPensionInsurance" );
	}

	/**
	 * Name of the period in which tracked times must be confirmed, or null.
	 */
	public String getTimeTrackerConfirmationPeriod() {
		return stringValue( "TimeTrackerConfirmationPeriod" );
	}

	public int getTimeTrackerConfirmationPeriodBegin() {
		return intValue( "TimeTrackerConfirmationPeriodBegin" );
	}

	public boolean getUseNotesExport() {
		return booleanValue( "UseNotesExport" );
	}

	public boolean useProjectItemPrice() {
		return booleanValue( "UseProjectItemPrice" );
	}

	/**
	 * The absence types (field AdditionalAbsencesForCapacity, a collection of presence names) that
	 * count in capacities; null when the field is missing. Unknown names are left out.
	 */
	public List<WorkingTimeType> getAdditionalAbsencesForCapacity() {
		// Null here, but an empty list when the field is set and every entry is null or unknown,
		// so callers can tell a missing setting from one that names nothing usable.
		if ( !isSet( "AdditionalAbsencesForCapacity" ) )
			return null;
		List<WorkingTimeType> result = new ArrayList<WorkingTimeType>();
		ValueList names = document.collectionValue( "AdditionalAbsencesForCapacity" );
		for ( Value name : names ) {
			// Empty entries of the collection are skipped rather than looked up.
			if ( name == null || name.isNull() )
				continue;
			try {
				// An unknown name throws ClassNotFoundException in forName; it is caught so one
				// bad entry drops out instead of failing the whole list.
				result.add( WorkingTimeType.forName( name.stringValue() ) );
			} catch( ClassNotFoundException ex ) {
				// not a working time type
			}
		}
		return result;
	}

	public boolean getUseAppliedForAbsencesInCapacity() {
		return booleanValue( "UseAppliedForAbsencesInCapacity" );
	}

	/**
	 * Access level name for unit managers in charts, or null for the old style access.
	 */
	public String getUnitManagerAccess() {
		return stringValue( "UnitManagerAccess" );
	}

	/**
	 * Access level name for project managers in charts, or null for the old style access.
	 */
	public String getProjectManagerAccess() {
		return stringValue( "ProjectManagerAccess" );
	}

	/**
	 * Display style of durations, e.g. "hh:mm"; null for decimal hours.
	 */
	public String getDurationDisplayStyle() {
		return stringValue( "DurationDisplayStyle" );
	}

	// defaults

	@Override
	public boolean getCompensateForRoundingDifferences() {
		// The ProjectileDefault switches below read the same document through the same readers as
		// the settings above.
		return booleanValue( "CompensateForRoundingDifferences" );
	}

	@Override
	public boolean getEstimatedRemainingTimeInChart() {
		return booleanValue( "EstimatedRemainingTimeInChart" );
	}

	@Override
	public String getMailProjectOffice() {
		return stringValue( "MailProjectOffice" );
	}

	@Override
	public boolean getUseProjectEndForJobCapacity() {
		return booleanValue( "UseProjectEndForJobCapacity" );
	}

	@Override
	public boolean getJobDetailInProgressTracker() {
		return booleanValue( "JobDetailInProgressTracker" );
	}

	@Override
	public boolean getOnlyJobDetailInProgressTracker() {
		return booleanValue( "OnlyJobDetailInProgressTracker" );
	}

	@Override
	public boolean getShowProgressInProgressTracker() {
		return booleanValue( "ShowProgressInProgressTracker" );
	}

	@Override
	public boolean getShowSelectFinishedInProgressTracker() {
		return booleanValue( "ShowSelectFinishedInProgressTracker" );
	}

	@Override
	public boolean getShowSelectNotStartedInProgressTracker() {
		return booleanValue( "ShowSelectNotStartedInProgressTracker" );
	}

	@Override
	public boolean getShowTimeToCompletionInProgressTracker() {
		return booleanValue( "ShowTimeToCompletionInProgressTracker" );
	}

	@Override
	public boolean useEditorGridInProgressTracker() {
		// Named without get, yet it reads the field UseEditorGridInProgressTracker like the
		// others.
		return booleanValue( "UseEditorGridInProgressTracker" );
	}
}

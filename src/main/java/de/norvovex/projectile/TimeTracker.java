/*
 * Exposes the time tracker settings as typed getters over the first TimeTracker document, which
 * getDocument looks up once and keeps. Every getter goes through has, so a missing document, a
 * missing field and a null field all read alike as false, 0 or null. The getNull_ methods let
 * callers tell an unset limit from one stored as 0. Filter_Responsible alone lives in this object
 * rather than in the document, so it holds only as long as the component does and is never saved.
 */
package de.norvovex.projectile;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * The time tracker settings: a component over the TimeTracker document of the application (the
 * first one; each setting is the field of the same name). The document is read on first use. A
 * missing field gives false, 0 or null; the getNull_ methods tell whether a limit is unset.
 * Filter_Responsible is not stored: it is set by whoever starts a tracker view.
 */
public class TimeTracker implements ApplicationComponent {

	private final Application application;

	/**
	 * Set by the first lookup that finds a document and never cleared afterwards. While no
	 * document exists, every call queries again, so a document created later is picked up.
	 */
	private Document document;

	/**
	 * Held in memory only and never written to the settings document.
	 */
	private boolean filterResponsible;

	public TimeTracker( Application application ) {
		this.application = application;
	}

	/**
	 * The settings document, or null when the application has none.
	 */
	public Document getDocument() {
		if ( document == null ) {
			CollectionDocument found = application.performQuery( Query.create( false, "TimeTracker" ) );
			if ( found.getDocumentCount() > 0 )
				document = found.getDocument( 0 );
		}
		return document;
	}

	/**
	 * Whether the setting has a value.
	 */
	public boolean has( String field ) {
		Document settings = getDocument();
		// Both a missing field and a field holding null count as unset.
		return settings != null && settings.hasValue( field ) && !settings.getValue( field ).isNull();
	}

	private boolean booleanValue( String field ) {
		// has is checked first, so a missing field reads as false instead of being read from the
		// document.
		return has( field ) && getDocument().booleanValue( field );
	}

	private int intValue( String field ) {
		return has( field ) ? getDocument().intValue( field ) : 0;
	}

	private double doubleValue( String field ) {
		// Unset numbers read as 0. Use the matching getNull_ method to tell 0 from unset.
		return has( field ) ? getDocument().doubleValue( field ) : 0;
	}

	private String stringValue( String field ) {
		return has( field ) ? getDocument().stringValue( field ) : null;
	}

	public double getMaxAssessableTime() {
		return doubleValue( "MaxAssessableTime" );
	}

	/**
	 * True when MaxAssessableTime is unset, so callers can tell that case from a stored 0 returned
	 * by getMaxAssessableTime.
	 */
	public boolean getNull_MaxAssessableTime() {
		return !has( "MaxAssessableTime" );
	}

	public double getMaxActualTime() {
		return doubleValue( "MaxActualTime" );
	}

	/**
	 * Same rule as getNull_MaxAssessableTime, for MaxActualTime.
	 */
	public boolean getNull_MaxActualTime() {
		return !has( "MaxActualTime" );
	}

	public double getMaxActualTimeExternalProject() {
		return doubleValue( "MaxActualTimeExternalProject" );
	}

	public boolean getNull_MaxActualTimeExternalProject() {
		return !has( "MaxActualTimeExternalProject" );
	}

	public double getMaxActualTimeExternalEmployee() {
		return doubleValue( "MaxActualTimeExternalEmployee" );
	}

	public boolean getNull_MaxActualTimeExternalEmployee() {
		return !has( "MaxActualTimeExternalEmployee" );
	}

	/**
	 * One of the UseAssessableTimeOptions, or null.
	 */
	public String getUseAssessableTime() {
		// Null when unset, so callers must check before comparing it with an option.
		return stringValue( "UseAssessableTime" );
	}

	/**
	 * Number of most recent jobs offered.
	 */
	public int getMostRecent() {
		// 0 when unset.
		return intValue( "MostRecent" );
	}

	public boolean getExpandCalendar() {
		return booleanValue( "ExpandCalendar" );
	}

	public boolean getScrollWeeks() {
		return booleanValue( "ScrollWeeks" );
	}

	public boolean getOnlyOccupationsUsedInProject() {
		return booleanValue( "OnlyOccupationsUsedInProject" );
	}

	public boolean getShowPeriodOnDelete() {
		return booleanValue( "ShowPeriodOnDelete" );
	}

	/**
	 * The duration format of the time to completion (a Value duration format code).
	 */
	public int getDurationFormatTimeToCompletion() {
		// 0 when unset.
		return intValue( "DurationFormatTimeToCompletion" );
	}

	public boolean getIndependentStateAndTimeToCompletion() {
		return booleanValue( "IndependentStateAndTimeToCompletion" );
	}

	public boolean getFilterCustomerAssessableTime() {
		return booleanValue( "FilterCustomerAssessableTime" );
	}

	/**
	 * The period a time tracker opens with, or null.
	 */
	public String getDefaultTimeTrackerPeriod() {
		// The stored text as it stands; null when unset.
		return stringValue( "DefaultTimeTrackerPeriod" );
	}

	public boolean getFilter_Responsible() {
		return filterResponsible;
	}

	/**
	 * The value stays until it is set again; it is not saved with the settings.
	 */
	public void setFilter_Responsible( boolean filterResponsible ) {
		this.filterResponsible = filterResponsible;
	}
}

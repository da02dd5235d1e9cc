/*
 * Collects, for the range held in the shared TeamCalendarConfig, the team and a list of caption
 * strings per employee and day, which the views read through getEmployees, getDays and getEntries.
 * load rebuilds everything in a fixed order: the days, the team, empty lists for every member,
 * then absences and then appointments. As a result, absences come first in each list. Results stay
 * as they are until load or shift runs again, and the constructor loads once.
 */
package de.norvovex.calendar;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the team calendar shows: for each employee of the team and each day of the configured
 * range, the appointments (TimeEntry documents listing the employee in Users, from Date to
 * DateEnd) and absences (WorkingTime documents whose Presence is not a presence). The team is the
 * current user and the employees of the current user's units (Units); without units, all active
 * employees.
 */
public class TeamCalendarModel {

	private final Projectile projectile;

	private final TeamCalendarConfig config;

	private final Application application;

	private List<Document> employees = new ArrayList<Document>();

	private List<DateTime> days = new ArrayList<DateTime>();

	/** employee link -> day index -> entries */
	private Map<DocumentLink, List<List<String>>> entries = new LinkedHashMap<DocumentLink, List<List<String>>>();

	public TeamCalendarModel( Projectile projectile, TeamCalendarConfig config ) {
		this.projectile = projectile;
		this.config = config;
		this.application = config.getApplication();
		load();
	}

	public TeamCalendarConfig getConfig() {
		return config;
	}

	/**
	 * Reads the team and its entries for the configured range again.
	 */
	public void load() {
		days = new ArrayList<DateTime>();
		DateTime day = config.getStart();
		DateTime end = config.getEnd();
		while ( day.compare( end ) <= 0 ) {
			days.add( day );
			day = day.addDays( 1 );
		}
		employees = findTeam();
		entries = new LinkedHashMap<DocumentLink, List<List<String>>>();
		for ( Document employee : employees ) {
			List<List<String>> perDay = new ArrayList<List<String>>();
			for ( int i = 0; i < days.size(); i++ )
				perDay.add( new ArrayList<String>() );
			// Every member gets a list for every day, so the fill steps and getEntries can index
			// without checks.
			entries.put( employee.createDocumentLink(), perDay );
		}
		loadAbsences();
		loadAppointments();
	}

	private List<Document> findTeam() {
		// Keyed by link so that an employee found through several units, or the user found again,
		// appears once; insertion order keeps the user first.
		Map<DocumentLink, Document> team = new LinkedHashMap<DocumentLink, Document>();
		Document user = projectile.getUser();
		ValueList units = user != null && user.hasValue( "Units" ) ? user.collectionValue( "Units" ) : null;
		if ( user != null )
			team.put( user.createDocumentLink(), user );
		// Without a user, or with no or empty Units, the team is every active employee; employees
		// found through units are not checked for Active.
		if ( units != null && units.size() > 0 ) {
			for ( Value unit : units ) {
				if ( unit == null || unit.isNull() )
					continue;
				Query query = Query.create( false, "Employee" );
				query.add( Query.exp( "Units", "contains", unit ) );
				addAll( team, application.performQuery( query ) );
			}
		}
		else {
			Query query = Query.create( false, "Employee" );
			query.add( Query.exp( "Active", "=", new Value( true ) ) );
			addAll( team, application.performQuery( query ) );
		}
		return new ArrayList<Document>( team.values() );
	}

	private static void addAll( Map<DocumentLink, Document> team, CollectionDocument found ) {
		for ( int i = 0; i < found.getDocumentCount(); i++ ) {
			Document employee = found.getDocument( i );
			team.put( employee.createDocumentLink(), employee );
		}
	}

	private void loadAbsences() {
		Query query = Query.create( false, "WorkingTime" );
		query.add( Query.exp( "Date", ">=", new Value( config.getStart() ) ) );
		// The upper bound is the day after the end, so absences at any time on the last day are
		// included.
		query.add( Query.exp( "Date", "<", new Value( config.getEnd().addDays( 1 ) ) ) );
		// The two != conditions on Presence keep every kind except the two presences.
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT.toString() ) ) );
		query.add( Query.exp( "Presence", "!=", new Value( WorkingTimeType.PRESENT_PLANNED.toString() ) ) );
		CollectionDocument found = application.performQuery( query );
		for ( int i = 0; i < found.getDocumentCount(); i++ ) {
			Document absence = found.getDocument( i );
			if ( !absence.hasValue( "Employee" ) || absence.getValue( "Employee" ).isNull() )
				continue;
			List<List<String>> perDay = entries.get( absence.documentLinkValue( "Employee" ) );
			int index = dayIndex( absence.dateTimeValue( "Date" ) );
			// Absences of non-members, or on a date outside the days list, are skipped.
			if ( perDay != null && index >= 0 )
				perDay.get( index ).add( application.getCaption( "Value.Presence", absence.stringValue( "Presence" ) ) );
		}
	}

	private void loadAppointments() {
		Query query = Query.create( false, "TimeEntry" );
		// The query has only an upper bound, because appointments begun before the range may still
		// run into it; the overlap test below decides.
		query.add( Query.exp( "Date", "<", new Value( config.getEnd().addDays( 1 ) ) ) );
		// Sorted by Date so that each cell lists its appointments by start.
		query.sort( "Date", true );
		CollectionDocument found = application.performQuery( query );
		for ( int i = 0; i < found.getDocumentCount(); i++ ) {
			Document appointment = found.getDocument( i );
			DateTime begin = appointment.dateTimeValue( "Date" );
			if ( begin == null || begin.isNull() )
				continue;
			DateTime end = appointment.hasValue( "DateEnd" ) && !appointment.getValue( "DateEnd" ).isNull()
				? appointment.dateTimeValue( "DateEnd" ) : begin;
			if ( !appointment.hasValue( "Users" ) )
				continue;
			String name = appointment.hasValue( "Name" ) ? appointment.stringValue( "Name" ) : appointment.getDisplayName();
			for ( Value attendee : appointment.collectionValue( "Users" ) ) {
				if ( attendee == null || attendee.isNull() )
					continue;
				List<List<String>> perDay = entries.get( attendee.documentLinkValue() );
				if ( perDay == null )
					continue;
				for ( int d = 0; d < days.size(); d++ ) {
					DateTime day = days.get( d );
					DateTime dayEnd = day.addDays( 1 );
					// Tests overlap with the day from its midnight to the next. E.g. Monday 9:00
					// to Wednesday 10:00 lands on Monday, Tuesday and Wednesday, and an
					// appointment ending exactly at Tuesday's midnight still lands on Tuesday.
					if ( begin.compare( dayEnd ) < 0 && end.compare( day ) >= 0 )
						perDay.get( d ).add( name );
				}
			}
		}
	}

	/**
	 * Aligns the date like the days list and finds its index by a linear search; returns -1 for
	 * null or for a date outside the range.
	 */
	private int dayIndex( DateTime date ) {
		if ( date == null )
			return -1;
		DateTime day = new DateTime( date );
		day.setMidnight( false );
		for ( int i = 0; i < days.size(); i++ ) {
			if ( days.get( i ).compare( day ) == 0 )
				return i;
		}
		return -1;
	}

	public List<Document> getEmployees() {
		return employees;
	}

	public List<DateTime> getDays() {
		return days;
	}

	/**
	 * The appointments and absences of the employee on the day (index into getDays()).
	 */
	public List<String> getEntries( Document employee, int day ) {
		List<List<String>> perDay = entries.get( employee.createDocumentLink() );
		// Non-members get a fresh empty list; for members, day must lie within getDays(), and the
		// model's own list is returned.
		return perDay == null ? new ArrayList<String>() : perDay.get( day );
	}

	/**
	 * Moves the range by its own length, forward or back, and reads it again.
	 */
	public void shift( boolean forward ) {
		// Example: the 1st to the 14th gives a length of 14; forward moves the range to the 15th
		// to the 28th, and back moves it to the 14 days before the 1st.
		int length = config.getStart().daysTill( config.getEnd() ) + 1;
		DateTime start = config.getStart().addDays( forward ? length : -length );
		// setStart must come first: going back, calling setEnd while the old start is still set
		// would clamp the new end to that start.
		config.setStart( start );
		config.setEnd( start.addDays( length - 1 ) );
		load();
	}
}

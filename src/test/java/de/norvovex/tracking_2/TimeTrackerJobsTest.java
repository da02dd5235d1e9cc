/*
 * Drives the time tracker through the host's Launcher, as a user would. open starts a fresh
 * Application from the kernel and tracking example data, plus any extra data text, then sets the
 * action's period, clicks the action and returns the last shown TimeTrackerView. open stores app
 * and launcher, and the helpers and steps use them afterwards, so open has to run before query,
 * bitsOf or any launcher step. Results are read from the view's TimeTrackerBase, from field values
 * of the day list view, from the host transcript and from documents queried back after Save.
 */
package de.norvovex.tracking_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.timeTrackerCopyDays.CopyDayView;

/** The time tracker's jobs as the host starts them: the menu action, the day list and the navigation. */
class TimeTrackerJobsTest {

	/**
	 * Set by open to the newly started application; shown views, documents, queries and the
	 * transcript are all read from it.
	 */
	private Application app;

	/**
	 * Bound to app in open; it runs text steps such as "press X", "set Field=value" or "call
	 * class.method args" against the shown views.
	 */
	private Launcher launcher;

	/** Opens the time tracker for the given period (the employee's bookings of 13 March are in the data). */
	private TimeTrackerView open( String period ) throws Exception {
		// Passes empty extra text, so only the two included example data files are loaded.
		return open( period, "" );
	}

	private TimeTrackerView open( String period, String extra ) throws Exception {
		// The extra text is appended after the includes, so it can add templates and documents on
		// top of the example data, as the invoice test does.
		app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data\n" + extra );
		launcher = new Launcher( app );
		// setPeriod comes before click, so the tracker that click opens already uses this period.
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.setPeriod " + period );
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.click" );
		List<View> views = app.getShownViews();
		// The tracker is taken to be the last shown view; if click had shown something else, the
		// cast would throw ClassCastException.
		return (TimeTrackerView) views.get( views.size() - 1 );
	}

	private List<Document> query( String type ) {
		// Copies the documents the query returns into a plain list, so tests can count them, take
		// the last one or loop over them.
		CollectionDocument found = app.performQuery( Query.create( false, type ) );
		List<Document> result = new java.util.ArrayList<Document>();
		for ( int i = 0; i < found.getDocumentCount(); i++ ) {
			result.add( found.getDocument( i ) );
		}
		return result;
	}

	private List<Document> bitsOf( String job ) {
		List<Document> result = new java.util.ArrayList<Document>();
		for ( Document bit : query( "TimeBit" ) ) {
			// Compares by substring of the Job value's text, so a job whose name contains the
			// given name is counted as well.
			if ( bit.getValue( "Job" ).toString().contains( job ) ) {
				result.add( bit );
			}
		}
		return result;
	}

	/**
	 * Looks the name up among the view's current components; the layout tests use it to tell
	 * whether a column or a blank row is on screen.
	 */
	private static boolean shows( View view, String name ) {
		for ( com.infodesire.v20.gui.ViewComponent component : view.getComponents() ) {
			if ( name.equals( component.getName() ) ) {
				return true;
			}
		}
		return false;
	}

	private String field( View view, String name ) {
		// Reads the view's document rather than a component, so it returns the value bound to that
		// field name as text.
		return view.getDocument().getValue( name ).toString();
	}

	private static String sorted( List<String> names ) {
		// Sorts a copy, so the caller's list keeps its order; the sorted text can be compared no
		// matter what order the query or the model returned.
		List<String> copy = new java.util.ArrayList<String>( names );
		java.util.Collections.sort( copy );
		return copy.toString();
	}

	@Test
	void lastWeekOpensMondayToFridayWithTheBookings() throws Exception {
		TimeTrackerView view = open( "LASTWEEK" );
		TimeTrackerBase base = view.getBase();
		// the employee has the field TimeTrackerPeriodWithWeekend, unset: the week ends on Friday
		assertEquals( 5, base.dayCount() );
		// With 9 March 2026 as day 0 and five days, day index 4 is Friday 13 March, the day that
		// holds the example bookings.
		assertEquals( new DateTime( "2026-03-09", false ).getTimeInMillis(), base.getDay( 0 ).getDay().getTimeInMillis() );
		// On that Friday the presence totals 8 h and the job bookings 5 h, so job time is counted
		// separately from presence.
		assertEquals( 8.0, base.getDay( 4 ).getTotal( TTType.PRESENCE ), 1e-9 );
		assertEquals( 5.0, base.getDay( 4 ).getTotal( TTType.JOB ), 1e-9 );
		assertEquals( "Design", field( view.getDayListView(), "Field_What_4_1" ) );
	}

	/** The other named periods, from Monday 16 March 2026: first day and number of days shown. */
	@Test
	void namedPeriodsGiveTheirDays() throws Exception {
		// Each row holds the period name, the expected first day and the expected day count, with
		// Monday 16 March as today. For example, LAST3DAYS runs from Saturday 14 March to the
		// Monday (3 days), THISWEEK starts on the Monday itself (1 day), and LASTMONTH is February
		// 2026 (28 days).
		String[][] periods = { { "yesterday", "2026-03-15", "2" }, { "LAST3DAYS", "2026-03-14", "3" }, { "LASTDAYS_5", "2026-03-12", "5" },
				{ "THISWEEK", "2026-03-16", "1" }, { "THISMONTH", "2026-03-01", "31" }, { "LASTMONTH", "2026-02-01", "28" } };
		for ( String[] period : periods ) {
			// open restarts the application on each pass, so no period inherits the state left by
			// the one before.
			TimeTrackerBase base = open( period[ 0 ] ).getBase();
			// First day and day count are joined into one string, so a failure shows both at once,
			// with the period name as the message.
			assertEquals( period[ 1 ] + " " + period[ 2 ], new com.infodesire.v20.document.Value( base.getDay( 0 ).getDay(), (byte) 4 )
					+ " " + base.dayCount(), period[ 0 ] );
		}
	}

	/** Selected days in the foreground: the chosen days, at most the customization's maximum, which is written as 7 where missing. */
	@Test
	void selectedDaysUpToTheMaximum() throws Exception {
		open( "SELECTED_DAYS" );
		// The tracker from open is closed first, so the last shown view afterwards is the one
		// perform opens.
		app.close( app.getShownViews().get( app.getShownViews().size() - 1 ) );
		// perform is called directly with a start and an end day; 10 to 12 March asks for 3 days,
		// which is under the maximum.
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.perform app true 2026-03-10 2026-03-12 null false" );
		assertEquals( 3, ( (TimeTrackerView) app.getShownViews().get( app.getShownViews().size() - 1 ) ).getBase().dayCount() );
		// The customization now holds 7 for MaximumDaysInTimeTracker, the value written in where
		// it was missing.
		assertEquals( 7, app.getDocument( new com.infodesire.v20.document.DocumentLink( "Customization:Projectile" ) ).intValue( "MaximumDaysInTimeTracker" ) );
		app.close( app.getShownViews().get( app.getShownViews().size() - 1 ) );
		// 1 to 20 March asks for 20 days, and the tracker is cut to the maximum of 7.
		launcher.step( "call de.norvovex.tracking_2.TimeTrackerAction.perform app true 2026-03-01 2026-03-20 null false" );
		assertEquals( 7, ( (TimeTrackerView) app.getShownViews().get( app.getShownViews().size() - 1 ) ).getBase().dayCount() );
	}

	@Test
	void activeDayAndDeletingOneEntry() throws Exception {
		TimeTrackerView view = open( "LASTWEEK" );
		// Pressing CurrentDay_2 makes day index 2 the active day held in the base.
		launcher.step( "press CurrentDay_2" );
		assertEquals( 2, view.getBase().getCurrentDay() );

		// The delete request only asks; the transcript shows the question naming the Build job.
		// Nothing is removed until Yes and then Save.
		launcher.step( "press RequestDelete_4_2" );
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "Really delete the time tracking JOBS Build" ) );
		launcher.step( "press Yes" );
		launcher.step( "press Save" );
		// After saving, only the Build booking is gone; the single Design booking of the same day
		// remains.
		assertTrue( bitsOf( "Build" ).isEmpty() );
		assertEquals( 1, bitsOf( "Design" ).size() );
	}

	/** Editing one booking of a job rewrites the job's day; another booking keeps the invoice it is billed on. */
	@Test
	void theOtherBookingsOfAnEditedDayKeepTheirInvoice() throws Exception {
		// The extra data gives TimeBit an Invoice link field and adds a second Design booking on
		// 13 March, 14:00 to 15:00, billed on Invoice:I1.
		TimeTrackerView view = open( "LASTWEEK", "template TimeBit\n  Invoice DOCUMENT_LINK\ndoc TimeBit\n  Employee = Employee:E1\n"
				+ "  Job = Job:Design\n  Date = 2026-03-13\n  Time = 1\n  Begin = 2026-03-13 14:00\n  End = 2026-03-13 15:00\n  Invoice = Invoice:I1\n" );
		assertEquals( "layout", field( view.getDayListView(), "Field_Note_4_1" ) );
		launcher.step( "set Field_Note_4_1=layout and logo" );
		launcher.step( "press Save" );
		List<String> stored = new java.util.ArrayList<String>();
		for ( Document bit : bitsOf( "Design" ) ) {
			stored.add( bit.stringValue( "Note" ) + " " + bit.getValue( "Invoice" ) );
		}
		// The edited booking carries the new note and an empty invoice, while the other booking
		// keeps no note (shown as null) and still links Invoice:I1.
		assertEquals( "[layout and logo , null Invoice:I1]", sorted( stored ) );
	}

	@Test
	void deletingTheSelectedEntriesAsksFirst() throws Exception {
		open( "LASTWEEK" );
		launcher.step( "set Field_Select_4_1=true" );
		// RemoveEntries only asks a question, so the selected Design booking is still stored until
		// the host answers YES.
		launcher.step( "press RemoveEntries" );
		assertEquals( 1, bitsOf( "Design" ).size() );
		launcher.step( "call com.infodesire.v20.BSM.hostAnswer YES" );
		assertTrue( bitsOf( "Design" ).isEmpty() );
		// Only the selected entry goes; the unselected Build booking of the same day stays.
		assertEquals( 1, bitsOf( "Build" ).size() );
	}

	@Test
	void copyDayShowsTheEntriesOrWarnsOnAnEmptyDay() throws Exception {
		open( "LASTWEEK" );
		// Day 0, Monday 9 March, has no entries, so CopyDay only writes a warning and opens no
		// view.
		launcher.step( "press CopyDay_0" );
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "No time entries found for selected day" ) );
		// Day 4 holds bookings, so CopyDay opens a CopyDayView, which is the last shown view
		// afterwards.
		launcher.step( "press CopyDay_4" );
		View copy = app.getShownViews().get( app.getShownViews().size() - 1 );
		assertTrue( copy instanceof CopyDayView );
		assertEquals( "true", field( copy, "Entry_2" ) );
	}

	@Test
	void checkDayMarksTheDayOfTheEmployee() throws Exception {
		open( "LASTWEEK" );
		// Checking day 4 stores one DayEmployeeCheck with Checked set and the date of that day, 13
		// March.
		launcher.step( "press CheckDay_4" );
		List<Document> checks = query( "DayEmployeeCheck" );
		assertEquals( 1, checks.size() );
		assertTrue( checks.get( 0 ).booleanValue( "Checked" ) );
		assertEquals( "2026-03-13", checks.get( 0 ).getValue( "Date" ).toString() );
	}

	@Test
	void choosingAJobPresetsItsOccupation() throws Exception {
		TimeTrackerView view = open( "LASTWEEK" );
		// Choosing the job in the new row of day 1 and confirming fills that row's occupation
		// field with a value containing Consulting.
		launcher.step( "set Field_NewWhat_1_0=Design" );
		launcher.step( "press OnConfirm_1_0" );
		assertTrue( field( view.getDayListView(), "Field_NewOccupation_1_0" ).contains( "Consulting" ) );
	}

	@Test
	void comeAndLeaveClockThePresenceOfToday() throws Exception {
		// TODAY here is 16 March 2026, as the Date of the running record below confirms.
		open( "TODAY" );
		// The count before is kept so that a Leave with nothing running can be shown to add no
		// WorkingTime.
		int before = query( "WorkingTime" ).size();
		launcher.step( "press Leave" ); // nothing runs yet: only a warning
		assertEquals( before, query( "WorkingTime" ).size() );
		// Come adds a WorkingTime for today that is marked as running; it is taken as the last
		// record the query returns.
		launcher.step( "press Come" );
		List<Document> times = query( "WorkingTime" );
		Document running = times.get( times.size() - 1 );
		assertTrue( running.booleanValue( "Running" ) );
		assertEquals( "2026-03-16", running.getValue( "Date" ).toString() );
		// Leave ends the running presence, so the last record is no longer marked as running.
		launcher.step( "press Leave" );
		times = query( "WorkingTime" );
		assertFalse( times.get( times.size() - 1 ).booleanValue( "Running" ) );
		// ComeAndGo comes when nothing runs, and leaves when the presence runs
		launcher.step( "press ComeAndGo" );
		times = query( "WorkingTime" );
		assertTrue( times.get( times.size() - 1 ).booleanValue( "Running" ) );
		launcher.step( "press ComeAndGo" );
		times = query( "WorkingTime" );
		assertFalse( times.get( times.size() - 1 ).booleanValue( "Running" ) );
	}

	@Test
	void columnsAndBlankRows() throws Exception {
		TimeTrackerView view = open( "LASTWEEK" );
		// The Location column is hidden at first, shown after LocationExpand and hidden again
		// after LocationCollapse.
		assertFalse( shows( view.getDayListView(), "Field_Location_4_1" ) );
		launcher.step( "press LocationExpand" );
		assertTrue( shows( view.getDayListView(), "Field_Location_4_1" ) );
		launcher.step( "press LocationCollapse" );
		assertFalse( shows( view.getDayListView(), "Field_Location_4_1" ) );
		// A second blank new row (index 1) appears only after MoreNewRows, and FewerNewRows takes
		// it away again.
		assertFalse( shows( view.getDayListView(), "Field_NewWhat_0_1" ) );
		launcher.step( "press MoreNewRows" );
		assertTrue( shows( view.getDayListView(), "Field_NewWhat_0_1" ) );
		launcher.step( "press FewerNewRows" );
		assertFalse( shows( view.getDayListView(), "Field_NewWhat_0_1" ) );
	}

	/**
	 * Collects the Job names of the bookable jobs, sorted, so the filter checks compare text
	 * regardless of order.
	 */
	private static String jobNames( TimeTrackerBase base ) {
		List<String> names = new java.util.ArrayList<String>();
		for ( Document job : base.getBookableJobs() ) {
			names.add( job.stringValue( "Job" ) );
		}
		java.util.Collections.sort( names );
		return names.toString();
	}

	/** Begin moves the tracker to another day: the day list shows that day's entries at once. */
	@Test
	void beginRebuildsTheDayList() throws Exception {
		TimeTrackerView view = open( "TODAY" );
		// Setting Begin alone, without pressing anything, makes the day list show 13 March, where
		// Design is the first entry.
		launcher.step( "set Begin=2026-03-13" );
		assertEquals( "Design", field( view.getDayListView(), "Field_What_0_1" ) );
	}

	@Test
	void navigationFilterAndRecentCount() throws Exception {
		TimeTrackerView view = open( "TODAY" );
		TimeTrackerBase base = view.getBase();
		// Previous moves the first day back from 16 to 15 March; PreviousWeek then moves it a
		// further week back, to 8 March.
		launcher.step( "press Previous" );
		assertEquals( new DateTime( "2026-03-15", false ).getTimeInMillis(), base.getDay( 0 ).getDay().getTimeInMillis() );
		launcher.step( "press PreviousWeek" );
		assertEquals( new DateTime( "2026-03-08", false ).getTimeInMillis(), base.getDay( 0 ).getDay().getTimeInMillis() );

		// With no filter there are four bookable jobs; the customer filter KC1 leaves only KJ1.
		assertEquals( 4, base.getBookableJobs().size() );
		launcher.step( "set FilterCustomer=Customer:KC1" );
		assertEquals( "[KJ1]", jobNames( base ) );
		// With the customer filter cleared, the project filter P1 alone leaves Build, Design and
		// Review.
		launcher.step( "set FilterCustomer=" );
		launcher.step( "set FilterProject=Project:P1" );
		assertEquals( "[Build, Design, Review]", jobNames( base ) );

		launcher.step( "set MostRecent=1" );
		// The most-recent limit takes effect only on ConfirmMostRecent; it is then stored as 1 in
		// the config and leaves one bookable job.
		launcher.step( "press ConfirmMostRecent" );
		assertEquals( 1, base.getConfig().getMostRecent() );
		assertEquals( 1, base.getBookableJobs().size() );
	}

	@Test
	void tablesTakeTheEntriesTheirElementsAllow() throws Exception {
		TimeTrackerView view = open( "TODAY" );
		TimeTrackerModel model = view.getBase().getModel();
		// each table has an invisible shadow with the same rules
		assertEquals( "[Projects, Shadow_Projects]", sorted( model.findTables( TTType.JOB, "Design" ) ) );
		assertEquals( "[Present, Shadow_Present]", sorted( model.findTables( TTType.PRESENCE, "Present" ) ) );
		// A CUSTOM entry named Hidden_Projects fits only the invisible shadow table, not the
		// visible Projects table.
		assertEquals( "[Shadow_Projects]", sorted( model.findTables( TTType.CUSTOM, "Hidden_Projects" ) ) );
		assertTrue( model.isTableVisible( "Projects" ) );
		assertFalse( model.isTableVisible( "Shadow_Projects" ) );
	}
}

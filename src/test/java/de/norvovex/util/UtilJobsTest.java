/*
 * Runs the util starters and views through the Launcher on the kernel, tracking and util example
 * data. bsm.home points at a JUnit temporary directory, so written files such as exports and
 * charts can be checked there. start sets that property, starts a fresh Application, binds a
 * Launcher to it and runs the given steps in order. query, workingTimes, doc, lastView, caption
 * and said then read documents, components and transcript lines of that application. resetHome
 * clears the property after each test.
 */
package de.norvovex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.host.Launcher;

/** The starters and views of util/ as the host starts them, on the example data of util.data. */
class UtilJobsTest {

	/**
	 * A fresh directory for each test, used as bsm.home and searched for written files.
	 */
	@TempDir
	File home;

	private Application app;

	private Launcher launcher;

	@AfterEach
	void resetHome() {
		// Clears the property after each test so it does not point at a directory that no longer
		// exists.
		System.clearProperty( "bsm.home" );
	}

	private void start( String... steps ) throws Exception {
		// Set before the application is started; resetHome removes it again.
		System.setProperty( "bsm.home", home.getPath() );
		app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data\ninclude example/util.data" );
		launcher = new Launcher( app );
		for ( String step : steps ) {
			launcher.step( step );
		}
	}

	private List<Document> query( String type ) {
		CollectionDocument found = app.performQuery( Query.create( false, type ) );
		List<Document> result = new ArrayList<Document>();
		for ( int i = 0; i < found.getDocumentCount(); i++ ) {
			result.add( found.getDocument( i ) );
		}
		return result;
	}

	private List<Document> workingTimes( String employee ) {
		List<Document> result = new ArrayList<Document>();
		for ( Document record : query( "WorkingTime" ) ) {
			// Keeps only the records whose Employee link equals the link built from the given key.
			if ( new DocumentLink( "Employee:" + employee ).equals( record.documentLinkValue( "Employee" ) ) ) {
				result.add( record );
			}
		}
		return result;
	}

	private Document doc( String link ) throws Exception {
		return app.getDocument( new DocumentLink( link ) );
	}

	private View lastView() {
		// The most recently shown view, which after a step is usually the one that step opened.
		return app.getShownViews().get( app.getShownViews().size() - 1 );
	}

	private static String caption( View view, String name ) {
		ViewComponent component = view.get( name );
		// Returns null for a component that does not exist, so tests can show that a row is
		// missing by expecting null.
		return component == null ? null : component.getCaption();
	}

	private boolean said( String text ) {
		// True if any transcript line contains the text, which is how messages and questions are
		// checked.
		for ( String line : app.getTranscript() ) {
			if ( line.contains( text ) ) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- customer export

	@Test
	void customerExportWritesOneLinePerContactOfTheChosenCustomers() throws Exception {
		// Exports the customers in category A with reference Fair, taking their Mail contacts.
		start( "perform de.norvovex.util.CustomerExportViewStarter", "set Category=A", "set Reference=Fair",
				"set ContactType=Mail", "press OK" );
		// The export is written under charts/E1 in the temporary home, and exactly one file is
		// expected there.
		File[] files = new File( home, "charts/E1" ).listFiles();
		assertEquals( 1, files.length );
		List<String> lines = Files.readAllLines( files[ 0 ].toPath() );
		assertEquals( 3, lines.size() );
		assertTrue( lines.get( 1 ).startsWith( "\"UC1\";\"Umbra GmbH\"" ) );
		assertTrue( lines.get( 1 ).contains( "\"UEUR\";\"90\";\"Hosting\";\"key account\";\"UK1\"" ) );
		assertTrue( lines.get( 2 ).contains( "\"UK2\";\"\";\"Bo\";\"Berg\";\"Umbra\";" ) );
		// The printable component of the result view names the written file.
		assertTrue( lastView().get( "printable" ).toText().contains( files[ 0 ].getName() ) );
	}

	@Test
	void customerExportWithoutMatchingCustomerWritesNothing() throws Exception {
		start( "perform de.norvovex.util.CustomerExportViewStarter", "set Category=B", "set Reference=Fair",
				"set ContactType=Mail", "press OK" );
		// With category B and the same reference and contact type, no customer matches, and not
		// even the charts directory is created.
		assertFalse( new File( home, "charts" ).exists() );
	}

	@Test
	void customerExportWithSomeFiltersExportsEveryCustomer() throws Exception {
		// With only category B set, customer UC1 is still exported.
		start( "perform de.norvovex.util.CustomerExportViewStarter", "set Category=B", "press OK" );
		File[] files = new File( home, "charts/E1" ).listFiles();
		assertTrue( Files.readAllLines( files[ 0 ].toPath() ).get( 1 ).startsWith( "\"UC1\"" ) );
	}

	// ---------------------------------------------------------------- state creation

	@Test
	void stateCreationOpensANewStateOfEachManagedProjectWithItsLastValue() throws Exception {
		start( "perform de.norvovex.util.StateCreationViewStarter" );
		List<Document> opened = new ArrayList<Document>();
		for ( View view : app.getShownViews() ) {
			// Collects the documents of every shown view whose type is State, which are the states
			// the starter opened.
			if ( view.getDocument() != null && "State".equals( view.getDocument().getType() ) ) {
				opened.add( view.getDocument() );
			}
		}
		assertEquals( 1, opened.size() );
		assertEquals( new DocumentLink( "Project:UP1" ), opened.get( 0 ).documentLinkValue( "Project" ) );
		// One new state, for UP1, opened with 40 as its value, and it is the only State stored.
		assertEquals( 40.0, opened.get( 0 ).doubleValue( "State" ) );
		assertEquals( 1, query( "State" ).size() );
	}

	// ---------------------------------------------------------------- reverse time booking

	@Test
	void reverseBookingSavesTheNegativeTimeAndUpdatesTheJob() throws Exception {
		start( "perform de.norvovex.util.EnterTimeTrackingReverseViewStarter", "set BookingDate=2026-03-10",
				"set Job=Job:UJ1", "set Time=-1.5", "set Note=correction", "press OK" );
		List<Document> trackings = query( "TimeTracking" );
		assertEquals( 1, trackings.size() );
		assertEquals( -1.5, trackings.get( 0 ).doubleValue( "Time" ) );
		assertEquals( "correction", trackings.get( 0 ).stringValue( "Note" ) );
		assertEquals( 1.5, doc( "Job:UJ1" ).doubleValue( "ActualTime" ) );
	}

	@Test
	void reverseBookingRefusesPositiveTimesAndBookedDays() throws Exception {
		start( "perform de.norvovex.util.EnterTimeTrackingReverseViewStarter", "set BookingDate=2026-03-10",
				"set Job=Job:UJ1", "set Time=2", "press OK" );
		// The checks run in order on one open dialog: a positive time is refused first.
		assertTrue( said( "Time must be a negative figure" ) );
		launcher.step( "set Time=-30" );
		launcher.step( "press OK" );
		// -30 is over 24 hours and is refused.
		assertTrue( said( "Time must not exceed 24 hours" ) );
		launcher.step( "set Time=-1" );
		launcher.step( "set BookingDate=2026-02-10" );
		launcher.step( "press OK" );
		// -1 on 10 February is refused because that job already has an entry for that date; in the
		// end nothing is saved.
		assertTrue( said( "There is already one time tracking entry for the job and date given" ) );
		assertEquals( 0, query( "TimeTracking" ).size() );
	}

	// ---------------------------------------------------------------- working times

	@Test
	void workingTimesAreRecordedOnTheWorkingDaysOfThePeriod() throws Exception {
		start( "perform de.norvovex.util.EnterWorkingTimes_ViewStarter", "set Employee=Employee:UE2",
				"set Presence=Holyday", "set Begin=2026-03-19", "set End=2026-03-23", "press OK", "press Yes" );
		List<Document> records = workingTimes( "UE2" );
		List<String> days = new ArrayList<String>();
		for ( Document record : records ) {
			if ( "Holyday".equals( record.stringValue( "Presence" ) ) ) {
				days.add( record.dateValue( "Date" ).getDateString() );
				assertEquals( 4.0, record.doubleValue( "Duration" ) );
			}
		}
		// The weekend of 21 and 22 March gets no record, so three days are recorded, each with 4.0
		// h.
		assertEquals( "[19.03.2026, 20.03.2026, 23.03.2026]", days.toString() );
	}

	/** In the whole example any employee's working times are recorded, owned by the user named by the employee's key. */
	@Test
	void workingTimesOfAnExampleEmployeeAreOwnedByItsUser() throws Exception {
		System.setProperty( "bsm.home", home.getPath() );
		// Loads the whole example data instead of calling start, so the property, app and launcher
		// are set here by hand.
		app = Launcher.start( "include example/example.data" );
		launcher = new Launcher( app );
		for ( String step : new String[] { "perform de.norvovex.util.EnterWorkingTimes_ViewStarter", "set Employee=Employee:PJE1",
				"set Presence=Holyday", "set Begin=2026-03-19", "set End=2026-03-19", "press OK", "press Yes" } ) {
			launcher.step( step );
		}
		// The record's owner is the id of the user named PJE1, the same key as the employee's.
		assertEquals( app.getAccessManager().getUserByName( app.getClientId(), "PJE1" ).getId(),
				com.infodesire.v20.access.AccessManager.getRights( workingTimes( "PJE1" ).get( 0 ), false ).getOwner() );
	}

	/** A half vacation is stored as Holyday; entering it a second time for the same day adds none. */
	@Test
	void halfVacationEnteredTwiceIsRecordedOnce() throws Exception {
		String[] steps = { "perform de.norvovex.util.EnterWorkingTimes_ViewStarter", "set Employee=Employee:UE2",
				"set Presence=HalfVacation", "set Begin=2026-03-19", "set End=2026-03-19", "press OK", "press Yes" };
		// start runs the steps once and the loop runs the same steps again on the same
		// application.
		start( steps );
		for ( String step : steps ) {
			launcher.step( step );
		}
		List<String> days = new ArrayList<String>();
		for ( Document record : workingTimes( "UE2" ) ) {
			if ( "Holyday".equals( record.stringValue( "Presence" ) ) ) {
				days.add( record.dateValue( "Date" ).getDateString() + " " + record.doubleValue( "Duration" ) );
			}
		}
		// Only one Holyday record of 2.0 h exists for 19 March after the second entry.
		assertEquals( "[19.03.2026 2.0]", days.toString() );
	}

	@Test
	void workingTimesRefuseAPeriodInWrongOrder() throws Exception {
		start( "perform de.norvovex.util.EnterWorkingTimes_ViewStarter", "set Employee=Employee:UE2",
				"set Presence=Holyday", "set Begin=2026-03-23", "set End=2026-03-19", "press OK" );
		assertTrue( said( "Statement of start or end of period is in wrong order" ) );
		// The order is refused before the confirmation question is ever asked.
		assertFalse( said( "Really record working times" ) );
	}

	// ---------------------------------------------------------------- time trackings entry

	@Test
	void timeTrackingsAreEnteredForTheChosenEmployees() throws Exception {
		start( "perform de.norvovex.util.EnterTimeTrackings_ViewStarter", "set Employees=Employee:UE1, Employee:UE2",
				"set Begin=2026-03-01", "set End=2026-03-31", "press Start", "set Job_0=Job:UJ1", "set Time_0=2",
				"set Date_0=2026-03-12", "set Job_1=Job:UJ2", "set Time_1=1", "press Save" );
		List<Document> trackings = query( "TimeTracking" );
		// Two rows give two trackings, although two employees were chosen.
		assertEquals( 2, trackings.size() );
		assertEquals( new DocumentLink( "Employee:UE1" ), trackings.get( 0 ).documentLinkValue( "Employee" ) );
		assertEquals( "12.03.2026", trackings.get( 0 ).dateValue( "Date" ).getDateString() );
		assertEquals( "01.03.2026", trackings.get( 1 ).dateValue( "Date" ).getDateString() );
		assertEquals( 5.0, doc( "Job:UJ1" ).doubleValue( "ActualTime" ) );
	}

	@Test
	void timeTrackingsEntryChecksItsParametersAndDates() throws Exception {
		start( "perform de.norvovex.util.EnterTimeTrackings_ViewStarter", "set Begin=2026-03-31", "set End=2026-03-01",
				"press Start" );
		assertTrue( said( "At least one Employee or Unit must be selected" ) );
		assertTrue( said( "End must be after Begin" ) );
		launcher.step( "set End=2026-04-30" );
		launcher.step( "set Employees=Employee:UE1" );
		launcher.step( "press Start" );
		launcher.step( "set Job_0=Job:UJ1" );
		launcher.step( "set Time_0=2" );
		// 2 May lies outside 1 March to 30 April, so Save is refused and nothing is stored.
		launcher.step( "set Date_0=2026-05-02" );
		launcher.step( "press Save" );
		assertTrue( said( "Date must lie between Begin and End" ) );
		assertEquals( 0, query( "TimeTracking" ).size() );
	}

	// ---------------------------------------------------------------- presences, absences, shifts

	@Test
	void presencesOfSeveralEmployeesAreListedWithTotals() throws Exception {
		start( "perform de.norvovex.util.TrackEmployeePresencesViewStarter", "set Employees=Employee:UE1, Employee:UE2",
				"set Begin=2026-03-01", "set End=2026-03-31", "press Start" );
		View view = lastView();
		assertTrue( view instanceof TrackEmployeePresencesView );
		// Totals are bold captions per row index; row 2 is a Holyday record.
		assertEquals( "<b>16.0</b>", caption( view, "TotalDuration_0" ) );
		assertEquals( "<b>8.0</b>", caption( view, "TotalDuration_1" ) );
		assertEquals( "Holyday", caption( view, "Presence_2" ) );
	}

	@Test
	void absencesAndShiftsKeepOnlyTheirRecords() throws Exception {
		start( "perform de.norvovex.util.TrackEmployeeAbsenceViewStarter", "set Employees=Employee:UE1, Employee:UE2",
				"set Begin=2026-03-01", "set End=2026-03-31", "press Start" );
		View absences = lastView();
		// The absence view lists only absence records, such as Holyday and Sickness, each with its
		// total.
		assertEquals( "Holyday", caption( absences, "Presence_1" ) );
		assertEquals( "<b>8.0</b>", caption( absences, "TotalDuration_0" ) );
		assertEquals( "Sickness", caption( absences, "Presence_3" ) );
		// The shifts starter is run for a single employee on the same application, and its times
		// are shown as from-to text.
		launcher.step( "perform de.norvovex.util.TrackEmployeeShiftsViewStarter" );
		launcher.step( "set Employee=Employee:UE2" );
		launcher.step( "set Begin=2026-03-01" );
		launcher.step( "set End=2026-03-31" );
		launcher.step( "press Start" );
		View shifts = lastView();
		assertEquals( "14:00-18:00", caption( shifts, "Times_1" ) );
		assertEquals( "<b>4.0</b>", caption( shifts, "TotalDuration_0" ) );
	}

	@Test
	void presencesOfOneEmployeeNeedTheEmployee() throws Exception {
		start( "perform de.norvovex.util.TrackSingleEmployeePresencesViewStarter", "set Begin=2026-03-01",
				"set End=2026-03-02", "press Start" );
		// Start without an employee is refused; after UE1 is set, the same dialog lists its days,
		// with row 1 on 2 March.
		assertTrue( said( "At least one Employee must be selected" ) );
		launcher.step( "set Employee=Employee:UE1" );
		launcher.step( "press Start" );
		assertEquals( "02.03.2026", caption( lastView(), "Date_1" ) );
		assertEquals( "<b>8.0</b>", caption( lastView(), "TotalDuration_0" ) );
	}

	// ---------------------------------------------------------------- prebilled invoices

	@Test
	void prebilledInvoicesAreExportedThroughBillexWithTheirPercentage() throws Exception {
		start( "perform de.norvovex.util.PrebilledInvoicesViewStarter", "set Invoices=InvoiceHeader:UI1, InvoiceHeader:UI2",
				"press OK", "set Percentage_0=50", "press Reload" );
		assertEquals( "500", lastView().getDocument().getValue( "Amount_0" ).toString() );
		launcher.step( "press Save" );
		// Save stores the prebilled amounts on both invoice headers.
		assertEquals( 500.0, doc( "InvoiceHeader:UI1" ).doubleValue( "PrebilledAmount" ) );
		assertEquals( 900.0, doc( "InvoiceHeader:UI2" ).doubleValue( "PrebilledAmount" ) );
		List<String> lines = Files.readAllLines( new File( home, "export/IM3_Prebilled.csv" ).toPath() );
		// The export file under home/export holds UI1 at 500.00, then for UI2 a line of -500.00
		// marked C and a line of 900.00.
		assertEquals( "[UI1;2026-03-01;500.00;, UI2;2026-03-10;-500.00;C, UI2;2026-03-10;900.00;]", lines.toString() );
	}

	@Test
	void prebilledInvoicesWithoutSelectionTakeTheQueryUpToStart() throws Exception {
		// Without chosen invoices, the query up to Start, 5 March, lists only UI1, so there is no
		// second row.
		start( "perform de.norvovex.util.PrebilledInvoicesViewStarter", "set Start=2026-03-05", "press OK" );
		View view = lastView();
		assertEquals( "link:InvoiceHeader:UI1", view.get( "Invoice_0" ).getValueText() );
		assertEquals( null, view.get( "Invoice_1" ) );
	}

	@Test
	void prebilledAmountColumnHasItsCaption() throws Exception {
		start( "perform de.norvovex.util.PrebilledInvoicesViewStarter", "set Invoices=InvoiceHeader:UI1", "press OK" );
		assertEquals( "<b>Prebilled amount</b>", caption( lastView(), "AmountLabel" ) );
	}

	// ---------------------------------------------------------------- assessable time

	@Test
	void assessableTimesAreEditedAndSaved() throws Exception {
		// The field names Ende and Projekte are used as the view defines them; for UP1 in
		// February, rows UJ1 and UJ2 are listed and there is no third row.
		start( "perform de.norvovex.util.TrackAssessableTimeViewStarter", "set Start=2026-02-01", "set Ende=2026-02-28",
				"set Projekte=Project:UP1", "press OK" );
		View view = lastView();
		assertEquals( "UJ1", caption( view, "Job_0" ) );
		assertEquals( "UJ2", caption( view, "Job_1" ) );
		assertEquals( null, view.get( "Job_2" ) );
		launcher.step( "set AssessableTime_0=2.5" );
		launcher.step( "set Checked_0=true" );
		launcher.step( "press Save" );
		// Save writes the edited assessable time and the checked flag to a TimeTrackingDone
		// document.
		Document entry = query( "TimeTrackingDone" ).get( 0 );
		assertEquals( 2.5, entry.doubleValue( "AssessableTime" ) );
		assertTrue( entry.booleanValue( "Checked" ) );
	}

	@Test
	void assessableTimeWithoutPeriodKeepsTheDates() throws Exception {
		start( "perform de.norvovex.util.TrackAssessableTimeViewStarter", "set ChartPeriod=" );
		// Clearing ChartPeriod leaves Start at 1 February 2026.
		assertEquals( "2026-02-01", lastView().getDocument().getValue( "Start" ).toString() );
	}

	@Test
	void assessableTimePeriodLastYear() throws Exception {
		start( "perform de.norvovex.util.TrackAssessableTimeViewStarter", "set ChartPeriod=LastYear" );
		// LastYear sets Start and Ende to the full year 2025.
		assertEquals( "2025-01-01", lastView().getDocument().getValue( "Start" ).toString() );
		assertEquals( "2025-12-31", lastView().getDocument().getValue( "Ende" ).toString() );
	}

	@Test
	void assessableTimeSumsAndCheckFilter() throws Exception {
		start( "perform de.norvovex.util.TrackAssessableTimeViewStarter", "set Start=2026-02-01", "set Ende=2026-02-28",
				"set Employees=Employee:UE1", "set AnzeigeOption=Summen", "press OK" );
		View sums = lastView();
		assertEquals( "UJ1", caption( sums, "Job_1" ) );
		assertEquals( "UJ3", caption( sums, "Job_2" ) );
		// In the sums view for UE1, row 1 is UJ1 with 3.0 assessable hours and row 2 is UJ3.
		assertEquals( "3.0", caption( sums, "AssessableTime_1" ) );
		launcher.step( "perform de.norvovex.util.TrackAssessableTimeViewStarter" );
		launcher.step( "set Start=2026-02-01" );
		launcher.step( "set Ende=2026-02-28" );
		// A second run filtered to checked times lists only UJ2.
		launcher.step( "set Time Checked=checked" );
		launcher.step( "press OK" );
		assertEquals( "UJ2", caption( lastView(), "Job_0" ) );
		assertEquals( null, lastView().get( "Job_1" ) );
	}

	// ---------------------------------------------------------------- Skyrix presence import

	@Test
	void skyrixAppointmentsBecomeWorkingTimes() throws Exception {
		// The importer reads a file relative to the working directory, so the test copies the
		// resource there and appends one appointment.
		File input = new File( "data/import/skyrix/appointments.txt" );
		// Records whether the file was already there, so that only what the test created is
		// removed afterwards.
		boolean made = !input.exists();
		input.getParentFile().mkdirs();
		Files.copy( getClass().getResourceAsStream( "/example/skyrix/appointments.txt" ), input.toPath(), StandardCopyOption.REPLACE_EXISTING );
		// The appended appointment runs from Friday 13 to Monday 16 March.
		Files.write( input.toPath(), "3;2026-03-13 08:00;2026-03-16 17:00;Weekend trip;Urlaub;Office;baker\n".getBytes(), StandardOpenOption.APPEND );
		try {
			start( "perform de.norvovex.util.ImportSkyrixPresence" );
		} finally {
			if ( made ) {
				input.delete();
				// File.delete does not remove a directory that still has content, so directories
				// that existed before with other files in them are kept.
				new File( "data/import/skyrix" ).delete();
				new File( "data/import" ).delete();
				new File( "data" ).delete();
			}
		}
		List<String> baker = new ArrayList<String>();
		for ( Document record : workingTimes( "UE1" ) ) {
			// Calendar.MONTH counts from 0, so 2 is March; non-Present records from 9 March onward
			// are kept.
			if ( !"Present".equals( record.stringValue( "Presence" ) ) && record.dateValue( "Date" ).get( java.util.Calendar.MONTH ) == 2
					&& record.dateValue( "Date" ).get( java.util.Calendar.DAY_OF_MONTH ) >= 9 ) {
				baker.add( record.dateValue( "Date" ).getDateString() + " " + record.stringValue( "Presence" ) + " " + record.doubleValue( "Duration" ) );
			}
		}
		// The appended appointment gives Holyday on 13 and 16 March only, with no records for the
		// weekend days between.
		assertEquals( "[09.03.2026 Holyday 8.0, 10.03.2026 Holyday 8.0, 11.03.2026 Sickness 4.0, 13.03.2026 Holyday 8.0, 16.03.2026 Holyday 8.0]", baker.toString() );
		Document carter = workingTimes( "UE2" ).get( workingTimes( "UE2" ).size() - 1 );
		// The last record of UE2 from the import has a duration of 2.0.
		assertEquals( 2.0, carter.doubleValue( "Duration" ) );
		assertTrue( said( "Arbeitszeiten erfolgreich importiert" ) );
	}

	// ---------------------------------------------------------------- project fixed-price split

	@Test
	void fixedPriceSplitSavesPositionsAndAddsNewOnes() throws Exception {
		start( "new de.norvovex.util.SplitProjectFixedPriceView application Project:UP1", "show",
				"set CostCenter_1=Development", "set PercentPart_1=30", "press Save" );
		List<Document> positions = query( "ProjectInvoicePosition" );
		assertEquals( 2, positions.size() );
		assertEquals( 6000.0, positions.get( 0 ).doubleValue( "AmountPart" ) );
		assertEquals( "Development", positions.get( 1 ).stringValue( "CostCenter" ) );
		assertEquals( "2", positions.get( 1 ).stringValue( "Position" ) );
		// The added row becomes position 2 of UP1, and its 30 % comes to 3000.0.
		assertEquals( 3000.0, positions.get( 1 ).doubleValue( "AmountPart" ) );
		assertEquals( new DocumentLink( "Project:UP1" ), positions.get( 1 ).documentLinkValue( "Project" ) );
		assertTrue( said( "does not add up to 100%" ) );
		// without a project the dialog opens with blank rows only
		start( "new de.norvovex.util.SplitProjectFixedPriceView application null", "show" );
	}

	// ---------------------------------------------------------------- include processes

	@Test
	void includeProcessesAddsTheTickedJobsAsOfferLines() throws Exception {
		start( "new de.norvovex.util.IncludeProcessesView application OfferHeader:UO1", "show" );
		// the offer's line of Design (UJ1) leaves only Build (UJ2) to include
		assertEquals( "Job:UJ2", lastView().getDocument().getValue( "RowsIncludeProcesses" ).toString() );
		// Ticking row 0 and pressing Include adds a second OfferLine whose Source is UJ2.
		launcher.step( "tick RowsIncludeProcesses=0" );
		launcher.step( "press Include" );
		List<Document> lines = query( "OfferLine" );
		assertEquals( 2, lines.size() );
		assertEquals( new DocumentLink( "Job:UJ2" ), lines.get( 1 ).documentLinkValue( "Source" ) );
	}

}

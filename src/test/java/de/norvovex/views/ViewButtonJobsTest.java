/*
 * Presses the buttons that the view listeners add, one example document at a time. Each test then
 * checks the stored result, the newly shown view or the transcript. Values re-read through stored
 * prove that the listener saved them. Values read through last belong to the view just opened and
 * may be unsaved. Tests that need the full example, with the modules registered there, start from
 * example.data instead of the kernel and views data.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/**
 * The view listeners' buttons, pressed on the view of a document of views.data.
 */
class ViewButtonJobsTest {

	/**
	 * The view that the latest step put on top.
	 */
	static View last( Application app ) {
		return app.getShownViews().get( app.getShownViews().size() - 1 );
	}

	/**
	 * Loads a document by its type:key link so the test can check what was saved.
	 */
	static Document stored( Application app, String link ) throws Exception {
		return app.getDocument( new DocumentLink( link ) );
	}

	/** Training and EffortShare: the check status and the state are reset and saved. */
	@Test
	void resetsAreSaved() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Training:VTR1" );
		// Both resets are checked on the stored documents, so they prove the reset was saved.
		launcher.step( "press ResetCheckStatus" );
		assertEquals( "Unchecked", stored( app, "Training:VTR1" ).stringValue( "DocumentChecked" ) );
		launcher.step( "show EffortShare:VES1" );
		launcher.step( "press ResetState" );
		assertEquals( "Open", stored( app, "EffortShare:VES1" ).stringValue( "EffortState" ) );
	}

	/** Task: a note for the task, and a note view to complete it; no untested before tested, no tested before completion. */
	@Test
	void taskNotes() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Task:VTK1" );
		// AddNote opens an unsaved note (state 0) linked to the task.
		launcher.step( "press AddNote" );
		assertEquals( "Task:VTK1", last( app ).getDocument().documentLinkValue( "Document" ).toString() );
		assertEquals( 0, last( app ).getDocument().getState() );
		launcher.step( "show Task:VTK1" );
		// Unsetting tested before tested, and setting tested before completed, are both refused
		// with errors. Neither opens a view, so SetCompleted next still reaches the task.
		launcher.step( "press UnsetTested" );
		assertTrue( app.getTranscript().contains( "error: Not yet Tested" ) );
		launcher.step( "press SetTested" );
		assertTrue( app.getTranscript().contains( "error: Not yet Completed" ) );
		launcher.step( "press SetCompleted" );
		Document note = last( app ).getDocument();
		assertEquals( "Note", note.getType() );
		assertEquals( "Task:VTK1", note.documentLinkValue( "Document" ).toString() );
		// The note carries an AfterSaveCommand that sends an action event once the note is saved.
		assertEquals( "actionEvent:SetCompletedNote_", note.getProperty( "AfterSaveCommand" ).stringValue() );
	}

	/** Task: the saved note of a status change sets the flag on the task. */
	@Test
	void taskNoteSetsTheFlag() throws Exception {
		Application app = Launcher.start( "include example/example.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show Task:VTK1" );
		// Saving the note that SetCompleted opens is what sets Completed on the stored task.
		// UnsetCompleted clears it the same way.
		launcher.step( "press SetCompleted" );
		launcher.step( "save view" );
		assertTrue( stored( app, "Task:VTK1" ).booleanValue( "Completed" ) );
		launcher.step( "show Task:VTK1" );
		launcher.step( "press UnsetCompleted" );
		launcher.step( "save view" );
		assertFalse( stored( app, "Task:VTK1" ).booleanValue( "Completed" ) );
	}

	/** Customer: after an address change, No leaves the contacts; Yes hands the address down to both and forgets the customers. */
	@Test
	void contactsInheritTheAddress() throws Exception {
		Application app = Launcher.start( "include example/example.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show Customer:VC1" );
		// Changing City and saving asks whether the contacts take the address. No leaves the
		// contact's City empty.
		launcher.step( "change Customer:VC1 City=Kiel" );
		launcher.step( "save" );
		launcher.step( "press No" );
		assertTrue( stored( app, "Contact:VCO1" ).getValue( "City" ).isNull() );
		// A second change followed by Yes copies the customer's address to both contacts,
		// including the earlier City. The CustomerChangedAddress entry is then gone from the
		// application data.
		launcher.step( "change Customer:VC1 Street=Kai 1" );
		launcher.step( "save" );
		launcher.step( "press Yes" );
		assertEquals( "Kiel", stored( app, "Contact:VCO1" ).stringValue( "City" ) );
		assertEquals( "Kai 1", stored( app, "Contact:VCO2" ).stringValue( "Street" ) );
		assertEquals( null, app.getData( "CustomerChangedAddress" ) );
	}

	/** Protocol from a meeting and a meeting to a protocol: the same fields under their names. */
	@Test
	void protocolAndMeetingTakeEachOthersFields() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Protocol:VPR1" );
		// Fills name, attendants and goals into the protocol shown next.
		launcher.step( "press TakeoverFromTimeEntry" );
		Document protocol = last( app ).getDocument();
		assertEquals( "Kickoff Relaunch", protocol.stringValue( "Name" ) );
		assertEquals( "Employee:E1", protocol.getValue( "Attendants" ).stringValue() );
		assertEquals( "Agree on the scope", protocol.stringValue( "Goals" ) );

		launcher.step( "show TimeEntry:VTE1" );
		// The reverse direction creates an unsaved protocol linked to the meeting, with the
		// meeting's project in Projects.
		launcher.step( "press TakeoverToProtocol" );
		Document created = last( app ).getDocument();
		assertEquals( "Protocol", created.getType() );
		assertEquals( 0, created.getState() );
		assertEquals( "TimeEntry:VTE1", created.documentLinkValue( "TimeEntry" ).toString() );
		assertEquals( "Project:KP1", created.getValue( "Projects" ).stringValue() );
	}

	/** Group: the three document lists sorted by their captions; the general rights shown. */
	@Test
	void groupListsSorted() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Group:VGR1" );
		// The compared list is in caption order, joined with a comma and a space.
		launcher.step( "press SortDocuments" );
		assertEquals( "Template:Customer, Template:Note, Template:Task", last( app ).getDocument().getValue( "RelativeOfTemplates" ).stringValue() );
		launcher.step( "press ShowAllGeneralAccessRights" );
		// The rights appear as a single transcript entry that begins with the view title and then
		// the first line of rights.
		assertTrue( app.getTranscript().contains( "view: General access rights\nSales:" ) );
	}

	/** The three generators: one unsaved project-wise document per selected row, for the current project. */
	@Test
	void generatorsMakeOneDocumentPerSelectedRow() throws Exception {
		Application app = ViewFieldJobsTest.start();
		// The generators work on the project stored in application data under CurrentProject, so
		// it must be set before any press.
		app.putData( "CurrentProject", new DocumentLink( "Project:KP1" ) );
		Launcher launcher = new Launcher( app );
		launcher.step( "show OccupationGenerator:VOG1" );
		// Ticking row 0 selects it, and Generate makes one document for that row with the row's
		// prices.
		launcher.step( "tick Entries=0" );
		launcher.step( "press Generate" );
		Document occupation = last( app ).getDocument();
		assertEquals( "Project:KP1", occupation.documentLinkValue( "Project" ).toString() );
		assertEquals( 110.0, occupation.doubleValue( "HourlyPrice" ) );
		assertEquals( 60.0, occupation.doubleValue( "HourlyPriceInternal" ) );

		launcher.step( "show ResourceItemGenerator:VRG1" );
		launcher.step( "tick Entries=0" );
		launcher.step( "press Generate" );
		assertEquals( 300.0, last( app ).getDocument().doubleValue( "PriceInternal" ) );

		// Counting starts here. Showing the generator adds one view and the single ticked row adds
		// another, hence two.
		int shown = app.getShownViews().size();
		launcher.step( "show ExternalPriceGenerator:VXG1" );
		launcher.step( "tick Entries=1" );
		launcher.step( "press Generate" );
		assertEquals( shown + 2, app.getShownViews().size() );
		Document price = last( app ).getDocument();
		assertEquals( "Employee:VE2", price.documentLinkValue( "Employee" ).toString() );
		assertEquals( 95.0, price.doubleValue( "HourlyPrice" ) );
		// no contract: the employee's salary
		assertEquals( 40.0, price.doubleValue( "InternalPrice" ) );
	}

	/** EmployeeTimeAccountChange: delete only after the time account's entry date, with its linked booking; new booking date; inclusive time. */
	@Test
	void timeAccountChange() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EmployeeTimeAccountChange:VETA2" );
		// VETA2 cannot be deleted, and the refusal is the last transcript line.
		launcher.step( "press Delete" );
		assertTrue( app.getTranscript().get( app.getTranscript().size() - 1 ).startsWith( "info: Can't delete" ) );

		launcher.step( "show EmployeeTimeAccountChange:VETA1" );
		// The toggle's result is checked on the stored change, so the flip was saved.
		launcher.step( "press ToggleInclusiveTime" );
		assertTrue( stored( app, "EmployeeTimeAccountChange:VETA1" ).booleanValue( "InclusiveTimeBooking" ) );
		// The first date is refused as an end date. The second is accepted and stored as
		// BookingDate.
		launcher.step( "press SetBookingDate" );
		launcher.step( "set Date=2026-02-25" );
		launcher.step( "press OK" );
		assertTrue( app.getTranscript().contains( "error: end date not allowed" ) );
		launcher.step( "set Date=2026-03-25" );
		launcher.step( "press OK" );
		assertEquals( "2026-03-25", stored( app, "EmployeeTimeAccountChange:VETA1" ).getValue( "BookingDate" ).stringValue() );

		launcher.step( "show EmployeeTimeAccountChange:VETA1" );
		// Once Yes confirms, VETA3 is deleted together with VETA1 while VETA2 stays.
		launcher.step( "press Delete" );
		launcher.step( "press Yes" );
		assertTrue( app.getTranscript().contains( "deleted: EmployeeTimeAccountChange VETA1" ) );
		assertFalse( app.getTranscript().contains( "deleted: EmployeeTimeAccountChange VETA2" ) );
		assertTrue( app.getTranscript().contains( "deleted: EmployeeTimeAccountChange VETA3" ) );
	}

	/** A saved meeting invites its users through the workflow TimeEntryInvitation. */
	@Test
	void meetingInvitations() throws Exception {
		Application app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data\ninclude example/views.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show TimeEntry:VTE1" );
		launcher.step( "press SendInvitations" );
		// One user is invited, and the workflow start is logged with the meeting as its timeEntry
		// parameter.
		assertTrue( app.getTranscript().contains( "info: 1 users invited" ) );
		assertTrue( app.getTranscript().stream().anyMatch( l -> l.startsWith( "action: Workflow started: TimeEntryInvitation" ) && l.contains( "timeEntry=TimeEntry:VTE1" ) ) );
	}

	/** A saved meeting goes to the Absence2iCal module (registered in the example data), which writes its calendar file. */
	@Test
	void meetingToICal() throws Exception {
		// The expected file is deleted first, so a file left by an earlier run cannot pass the
		// check.
		java.io.File file = new java.io.File( "target/absence2ical/TimeEntry_VTE1_18.03.2026-10_PUBLISH.ical" );
		file.delete();
		Application app = Launcher.start( "include example/example.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show TimeEntry:VTE1" );
		launcher.step( "press ICalExport" );
		// Reading throws if the export wrote no file.
		String text = new String( java.nio.file.Files.readAllBytes( file.toPath() ), java.nio.charset.StandardCharsets.UTF_8 );
		assertTrue( text.contains( "Kickoff Relaunch" ), text );
	}
}

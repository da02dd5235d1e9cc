/*
 * Drives the tracking starters through Launcher steps and inspects their results. For the progress
 * tracker it reads the captions of the last shown view; for the travel starters it reads the
 * workflows recorded by the application's WorkflowStarting component. app and launcher are fields
 * set by start, so each test calls start, or sets app itself, before any helper that reads them.
 * perform repeats the host's sequence for a starter: show the document so a view exists, create
 * the starter, hand it that view, then call perform.
 */
package de.norvovex.tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.workflow.WorkflowStarting;

/** The progress tracker's starters with their dialog, and the travel workflow starters. */
class TrackingStartersTest {

	private Application app;

	private Launcher launcher;

	private void start() throws Exception {
		app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data" );
		launcher = new Launcher( app );
	}

	private String transcript() {
		return String.join( "\n", app.getTranscript() );
	}

	/** The names in the first column of the progress tracker (below the heading). */
	private List<String> trackedNames() {
		// After OK, the newest shown view is the tracker.
		View view = app.getShownViews().get( app.getShownViews().size() - 1 );
		List<String> names = new ArrayList<String>();
		for ( ViewComponent component : view.getComponents() ) {
			// Keeps captions placed in column 0 but not at the heading cell (0,0), in the view's
			// component order.
			if ( component.getCaption() != null && component.toString().contains( "at (0," ) && !component.toString().contains( "at (0,0" ) ) {
				names.add( component.getCaption() );
			}
		}
		return names;
	}

	/**
	 * Runs the starter's dialog: tick JobDetail, choose Project:P1, confirm.
	 */
	private List<String> progress( String starter ) throws Exception {
		start();
		launcher.step( "perform de.norvovex.tracking.progress." + starter );
		launcher.step( "set JobDetail=true" );
		launcher.step( "set Projects=Project:P1" );
		launcher.step( "press OK" );
		return trackedNames();
	}

	@Test
	void progressTrackerListsTheJobsOfTheChosenProjects() throws Exception {
		// The expected order is the tracker's own order of P1's jobs, not an alphabetical one.
		assertEquals( "[Review, Design, Build]", progress( "Starter" ).toString() );
	}

	/** Review has no responsible person, Build another one: only Design is the user's. */
	@Test
	void progressTrackerForTheResponsibleKeepsOnlyHisJobs() throws Exception {
		assertEquals( "[Design]", progress( "StarterResponsible" ).toString() );
	}

	@Test
	void progressDialogWithoutProjectShowsAnError() throws Exception {
		start();
		launcher.step( "perform de.norvovex.tracking.progress.Starter" );
		// Without a project, OK reports an error and adds no tracker view.
		launcher.step( "press OK" );
		assertTrue( transcript().contains( "error: Please select" ), transcript() );
		assertEquals( 1, app.getShownViews().size() );
	}

	private void perform( String starter, String document ) throws Exception {
		launcher.step( "show " + document );
		launcher.step( "new " + starter );
		// The literal "view" hands the starter the view opened by the show step.
		launcher.step( "call " + starter + ".setView view" );
		launcher.step( "call " + starter + ".perform" );
	}

	private List<WorkflowStarting.StartedWorkflow> started() {
		return app.getComponentOfType( WorkflowStarting.class ).getStarted();
	}

	/** An unchecked travel starts the confirmation with its gross sum (the gross accommodation wins); one applied for is refused. */
	@Test
	void travelConfirmation() throws Exception {
		start();
		perform( "de.norvovex.tracking.travel.WorkflowStarter", "Travel:T1" );
		assertEquals( 1, started().size() );
		assertEquals( "TravelConfirmation", started().get( 0 ).getConfig().getName() );
		// The gross sum is read as a Double under the argument key "travel gros amount", spelled
		// as the starter writes it.
		assertEquals( 239.0, (Double) started().get( 0 ).getArgs().get( "travel gros amount" ), 1e-9 );
		// Starting the workflow also sets the travel's Initiator to the user.
		assertEquals( "Employee:E1", app.getDocument( new com.infodesire.v20.document.DocumentLink( "Travel:T1" ) ).getValue( "Initiator" ).toString() );

		perform( "de.norvovex.tracking.travel.WorkflowStarter", "Travel:T2" );
		// T2 is refused, so the list still holds T1's single workflow.
		assertEquals( 1, started().size() );
		assertTrue( transcript().contains( "error: Travel has to be cleared first" ) );
	}

	@Test
	void travelApplications() throws Exception {
		start();
		// T2 only gets an info message and starts nothing. The three following performs therefore
		// give indices 0 to 2.
		perform( "de.norvovex.tracking.travel.application.WorkflowStarter", "Travel:T2" );
		assertTrue( transcript().contains( "info: Travel is in the process of being cleared" ) );
		perform( "de.norvovex.tracking.travel.application.WorkflowStarter", "Travel:T1" );
		perform( "de.norvovex.tracking.travel.application.TravelApplicationWorkflowStarter", "TravelApplication:TA1" );
		perform( "de.norvovex.tracking.travel.application.TravelApplicationWorkflowStarter", "TravelApplicationDraft:TD1" );
		assertEquals( 3, started().size() );
		assertEquals( "TravelApplication", started().get( 0 ).getConfig().getName() );
		assertEquals( "TravelApplicationNew", started().get( 1 ).getConfig().getName() );
		assertEquals( "TravelApplicationDraft", started().get( 2 ).getConfig().getName() );
		// The draft workflow receives its Destination among the start arguments.
		assertEquals( "Hamburg", started().get( 2 ).getArgs().get( "Destination" ) );
	}

	@Test
	void travelHeaderWorkflowWithoutHeader() throws Exception {
		start();
		// "null" passes no header. The workflow's employee is then the user's Employee:E1.
		launcher.step( "call de.norvovex.tracking.travel.TravelManager.startTravelHeaderWorkflow application null 2026-04-01 2026-04-03" );
		assertEquals( "CompoundTravelConfirmation", started().get( 0 ).getConfig().getName() );
		assertEquals( "Employee:E1", started().get( 0 ).getArgs().get( "employee" ).toString() );
	}

	/** With a travel header the ballot starts on the header's first day. */
	@Test
	void travelHeaderWorkflowStartsOnTheFirstDay() throws Exception {
		// The extra text defines a TravelHeader type, with a key and an Employee link, and one
		// header TH1 for Employee:E1.
		app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data\ntemplate TravelHeader\n  TravelHeader STRING IsKey=1\n"
				+ "  Employee DOCUMENT_LINK\ndoc TravelHeader\n  TravelHeader = TH1\n  Employee = Employee:E1\n" );
		new Launcher( app ).step( "call de.norvovex.tracking.travel.TravelManager.startTravelHeaderWorkflow application TravelHeader:TH1 2026-06-01 2026-06-03" );
		// startDate is formatted to a day and equals the first of the two dates passed.
		assertEquals( "2026-06-01", new java.text.SimpleDateFormat( "yyyy-MM-dd" ).format( started().get( 0 ).getArgs().get( "startDate" ) ) );
	}
}

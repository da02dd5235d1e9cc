package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/**
 * The project report's view (print, state, change request, situation) and the timed action's
 * view (configuration, start now).
 */
class ReportAndTimedActionViewTest {

	static String lastFile( Application app ) {
		String file = null;
		for ( String line : app.getTranscript() ) {
			if ( line.startsWith( "file: " ) ) {
				file = line.substring( 6 );
			}
		}
		return file;
	}

	/** Printed directly: the fields and the project's placeholders; through the office template when set, whose copy is offered to design. */
	@Test
	void printReport() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "press PrintReport" );
		String text = new String( Files.readAllBytes( Paths.get( lastFile( app ) ) ), StandardCharsets.UTF_8 );
		assertTrue( text.contains( "Project: Relaunch" ), text );
		assertTrue( text.contains( "Customer: Nordlicht GmbH" ), text );
		assertTrue( text.contains( "Summary: Concept finished, build started" ), text );

		app = Launcher.start( "include example/kernel.data\ninclude example/views.data\n"
				+ "doc Customization\n  Customization = Printing\n  EnableOpenOffice = true\n  PrintProjectReportDialogWithOO = true\n" );
		launcher = new Launcher( app );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "press PrintReport" );
		View files = app.getShownViews().get( app.getShownViews().size() - 1 );
		assertTrue( files.toText().contains( "ProjectReportDialog_Status_report_March.rtf" ), files.toText() );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "press DesignTemplate" );
		View design = app.getShownViews().get( app.getShownViews().size() - 1 );
		assertTrue( design.toText().contains( "ProjectReportDialog_Template.rtf" ), design.toText() );
	}

	/** A save before printing that fails other than by a duplicate number reaches the user, and nothing is printed. */
	@Test
	void aFailedSaveBeforePrintingIsNotDropped() throws Exception {
		Application app = ViewFieldJobsTest.start();
		app.registerDocumentActionListener( null, "ProjectReportDialog", (ExtendedActionListener) e -> {
			if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
				throw new DatastoreException( "disk full" );
			}
		} );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "set Summary=Build finished" );
		assertThrows( Exception.class, () -> launcher.step( "press PrintReport" ) );
		assertNull( lastFile( app ) );
	}

	/** A new state from the flow states without the current one; the report is saved and shown again. */
	@Test
	void setState() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "press SetState" );
		assertEquals( "[Submitted, Approved]", app.getCollectionManager().getCollection( "StatesNew" ).toString() );
		launcher.step( "set Status=Approved" );
		launcher.step( "press OK" );
		assertEquals( "Approved", app.getDocument( new DocumentLink( "ProjectReportDialog:1" ) ).stringValue( "Status" ) );
		View shown = app.getShownViews().get( app.getShownViews().size() - 1 );
		assertEquals( "Approved", shown.getDocument().stringValue( "Status" ) );
	}

	/** Change request and situation: unsaved, linked to the report and its project; not for a new report. */
	@Test
	void newChangeRequestAndSituation() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "press NewChangeRequest" );
		Document request = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		assertEquals( "ChangeRequest", request.getType() );
		assertEquals( 0, request.getState() );
		assertEquals( "ProjectReportDialog:1", request.documentLinkValue( "ProjectReportDialog" ).toString() );
		assertEquals( "Project:KP1", request.documentLinkValue( "Project" ).toString() );

		launcher.step( "show ProjectReportDialog:1" );
		View report = app.getShownViews().get( app.getShownViews().size() - 1 );
		report.setDocument( app.create( "ProjectReportDialog" ) );
		int shown = app.getShownViews().size();
		launcher.step( "press NewSituation" );
		assertEquals( shown, app.getShownViews().size() );
	}

	/** A report with unsaved changes is not worked on: the user is told to save it first. */
	@Test
	void anUnsavedReportAsksToBeSavedFirst() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ProjectReportDialog:1" );
		launcher.step( "set Summary=changed" );
		launcher.step( "press SetState" );
		assertEquals( "warning: Please save the Document before performing Actions with it", app.getTranscript().get( app.getTranscript().size() - 1 ) );
	}

	/** The plugin's configuration opens in its view and is linked once saved; start now only when stored; the selectable queries are those without input; a new document type clears the option. */
	@Test
	void timedActionConfigurationAndStart() throws Exception {
		Application app = Launcher.start( "include example/kernel.data\ninclude example/views.data\n"
				+ "component de.norvovex.timedAction.Plugin_ReminderBirthday plugins\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show TimedAction:VBirthdayReminder" );
		View view = app.getShownViews().get( app.getShownViews().size() - 1 );
		assertEquals( "TimedActionNew", ( (com.infodesire.v20.gui.view.FieldComponent) view.get( "Option" ) ).getCollection() );
		assertTrue( app.getCollectionManager().getCollection( "TimedActionNew" ).toString().contains( "ReminderBirthday" ) );
		launcher.step( "press SetConfiguration" );
		launcher.step( "set DaysAhead=7" );
		launcher.step( "press Save" );
		Document config = view.getDocument().followLink( "Configuration", false );
		assertEquals( 7, config.intValue( "DaysAhead" ) );
		assertEquals( "ReminderBirthday", config.stringValue( "Option" ) );

		app.show( view );
		launcher.step( "press PerformNow" );
		assertTrue( app.getTranscript().contains( "info: TimedAction was started" ) );
		assertTrue( app.getCollectionManager().getCollection( "SelectableProfiQueries" ).contains( new com.infodesire.v20.document.Value( "Employees" ) ) );
		launcher.step( "press ReDisplayOptions" );
		assertTrue( view.getDocument().getValue( "Option" ).isNull() );
		view.setDocument( app.create( "TimedAction" ) );
		launcher.step( "press PerformNow" );
		assertTrue( app.getTranscript().get( app.getTranscript().size() - 1 ).contains( "Please save the Document" ) );
	}
}

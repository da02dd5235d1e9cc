/*
 * Drives the intro view through the host's Launcher one scripted step at a time and checks what
 * each button opens. Every assertion reads the most recently shown view through last, so each step
 * must leave its target view on top. Because each press puts a new view on top, the test shows the
 * intro again before the next button.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/**
 * The intro view: its fields on init, new chart and project documents, the time tracker.
 */
class IntroViewTest {

	/**
	 * The end of the shown-view list is the view that the latest step opened.
	 */
	static View last( Application app ) {
		return app.getShownViews().get( app.getShownViews().size() - 1 );
	}

	@Test
	void introJobs() throws Exception {
		// Starts an application from an inline script of include lines. The Launcher that wraps
		// the same app then replays user steps against it.
		Application app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data\ninclude example/views.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show Intro:VINTRO" );
		View intro = last( app );
		// The intro view's document holds the fields that were set on init. The date field is
		// compared in its string form.
		Document fields = intro.getDocument();
		assertEquals( "2026-03-16", fields.getValue( "Field_TimeTrackerDate" ).stringValue() );
		assertTrue( fields.has( "TimeTrackerEmployee" ) );
		assertTrue( app.getCollectionManager().getCollection( "AvailableDocumentTypes" ).toString().contains( "Intro" ) );

		launcher.step( "press NewChart" );
		assertEquals( "EffortChart", last( app ).getDocument().getType() );
		assertEquals( 0, last( app ).getDocument().getState() );

		// Shows the stored intro view object directly rather than through a show step, so the next
		// press goes to that same instance.
		app.show( intro );
		launcher.step( "press TimeTracker" );
		assertEquals( "TimeTrackerView", last( app ).getClass().getSimpleName() );

		// From here on, a show step runs before each press, so a fresh intro view is on top.
		launcher.step( "show Intro:VINTRO" );
		launcher.step( "press NewProject" );
		assertEquals( "ProjectCreationView", last( app ).getClass().getSimpleName() );

		launcher.step( "show Intro:VINTRO" );
		// With Category set to Project, Start runs a search. The view's text dump is compared
		// after cutting the leading 'View View "' and removing every quote. The expected text
		// lists one label row for each matching project.
		launcher.step( "set Category=Project" );
		launcher.step( "press Start" );
		assertEquals( "Search: relaunch\n  Label_0 [label] caption=Project Relaunch at (0,0 1x1)\n  Label_1 [label] caption=Project Relaunch, shop at (0,1 1x1)",
				last( app ).toText().substring( "View View \"".length() ).replace( "\"", "" ) );

		launcher.step( "show Intro:VINTRO" );
		launcher.step( "press NewDocument" );
		// With no document type chosen, NewDocument only writes an info line and the intro stays
		// on top. The next press relies on that.
		assertTrue( app.getTranscript().contains( "info: Please select" ) );
		launcher.step( "press CompactTimeTracker" );
		assertEquals( "TimeTrackerView", last( app ).getClass().getSimpleName() );

		launcher.step( "show Intro:VINTRO" );
		launcher.step( "press SimpleProject" );
		assertEquals( "Project", last( app ).getDocument().getType() );
	}
}

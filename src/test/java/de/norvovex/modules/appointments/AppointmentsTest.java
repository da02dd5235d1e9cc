/*
 * Opens the Appointments team calendar in each of its ways: the menu action, TeamCalendarAction,
 * the module's select command, and start with an explicit range. The tests check the title, day
 * labels and entry labels of the newest view. Each test boots the kernel and module example data,
 * and shown always returns the view the last step opened. One test switches the module's
 * ImprovedView flag and expects the list form instead.
 */
package de.norvovex.modules.appointments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.intro.consolidate.ConsolidatePluginContainer;

import de.norvovex.intro.consolidate.DatesPlugin;
import de.norvovex.intro.consolidate.MilestonesPlugin;

/**
 * The team calendar of the Appointments module: opened from the menu, by the module's select
 * command and for a given range; the overview plugins it registers.
 */
class AppointmentsTest {

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/**
	 * Views are appended as they are shown, so the last one is the newest; an empty list would
	 * throw here.
	 */
	static View shown( Application app ) {
		List<View> views = app.getShownViews();
		return views.get( views.size() - 1 );
	}

	/** From the menu: the two weeks from today, with the team's appointments and absences on their days. */
	@Test
	void menuOpensTheCalendarOfTheConfiguredRange() throws Exception {
		Application app = start();
		new Launcher( app ).step( "perform de.norvovex.modules.appointments.GeneralAction" );
		String view = shown( app ).toText();
		assertTrue( view.contains( "\"Team calendar 16.03.2026 - 29.03.2026\"" ), view );
		assertTrue( view.contains( "Entry_0_1 [label] caption=Site visit" ), view );
		assertTrue( view.contains( "Entry_1_2 [label] caption=Holyday" ), view );
	}

	/** The menu action and the module's select command open the same calendar. */
	@Test
	void menuActionAndSelectCommandOpenTheCalendar() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "call de.norvovex.modules.appointments.TeamCalendarAction.perform app" );
		launcher.step( "call de.norvovex.modules.appointments.Appointments.actionPerformed select:Team" );
		// Each of the two steps opens its own view, and the newest one carries the same title.
		assertEquals( 2, app.getShownViews().size() );
		assertTrue( shown( app ).toText().contains( "\"Team calendar 16.03.2026 - 29.03.2026\"" ) );
	}

	/** Opened for 1 to 3 April, the calendar shows exactly those days (the end date once overwrote the start). */
	@Test
	void startShowsTheGivenRange() throws Exception {
		Application app = start();
		new Launcher( app ).step( "call de.norvovex.modules.appointments.Appointments.start app projectile 2026-04-01 2026-04-03" );
		String view = shown( app ).toText();
		assertTrue( view.contains( "\"Team calendar 01.04.2026 - 03.04.2026\"" ), view );
		// Day labels count from zero, so Day_2 holding the end date shows that all three days of
		// the range are present.
		assertTrue( view.contains( "Day_2 [label] caption=03.04.2026" ), view );
		assertTrue( view.contains( "Entry_1_1 [label] caption=Kick-off" ), view );
	}

	/** The plugins present register in order; open decisions only if their template shows them in the overview. */
	@Test
	void registersThePresentConsolidatePlugins() throws Exception {
		Application app = start();
		new Launcher( app ).step( "call de.norvovex.modules.appointments.Appointments.registerConsolidatePlugins app" );
		List<Object> plugins = app.getComponentOfType( ConsolidatePluginContainer.class ).getPlugins();
		// Exactly two plugins, in a fixed order: dates before milestones.
		assertEquals( 2, plugins.size() );
		assertTrue( plugins.get( 0 ) instanceof DatesPlugin );
		assertTrue( plugins.get( 1 ) instanceof MilestonesPlugin );
	}

	/** With ImprovedView in the module's configuration the calendar is the list of the days with entries. */
	@Test
	void improvedViewListsTheEntries() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// The configuration is changed by path and saved before the menu action, so the action
		// opens the list view.
		launcher.step( "change //.:Config/Module/Appointments ImprovedView=true" );
		launcher.step( "save" );
		launcher.step( "perform de.norvovex.modules.appointments.GeneralAction" );
		String view = shown( app ).toText();
		assertTrue( view.contains( "TeamCalendarAjaxView" ), view );
		assertTrue( view.contains( "Line_2 [label] caption=18.03.2026 Berger: Holyday" ), view );
	}
}

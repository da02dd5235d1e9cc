/*
 * Checks that the time tracker factory, once created through launcher steps, returns a service
 * whose name and description show up in the transcript.
 */
package de.norvovex.services.timetracker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.host.Launcher;

class TimeTrackerServiceFactoryTest {

	/** The factory makes the service "TimeTracker" for the application. */
	@Test
	void createsTheTimeTrackerServiceOnce() throws Exception {
		Application app = Launcher.start( "include example/kernel.data\ninclude example/tracking.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.services.timetracker.TimeTrackerServiceFactory" );
		// "application" passes the running application as the argument to createService.
		launcher.step( "call de.norvovex.services.timetracker.TimeTrackerServiceFactory.createService application" );
		String transcript = String.join( "\n", app.getTranscript() );
		assertTrue( transcript.contains( "createService: TimeTracker: Provides time tracking services" ), transcript );
	}
}

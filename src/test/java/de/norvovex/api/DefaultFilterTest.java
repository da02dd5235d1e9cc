/*
 * Checks where the REST default filter takes its maximum entry count from. The launcher writes a
 * transcript line for each call, and the test reads the results back from those lines.
 */
package de.norvovex.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.host.Launcher;

/** The REST default filter as a request hands it its query. */
class DefaultFilterTest {

	@Test
	void maxEntryCountComesFromTheQueryElseTheHostPropertyElse1000() throws Exception {
		Application app = Launcher.start( "include example/kernel.data\ninclude example/util.data" );
		Launcher launcher = new Launcher( app );
		// A query value is used as given, even a negative one: -1 here.
		launcher.step( "new org.restlet.resource.ServerResource maxEntryCount=-1&x=1" );
		launcher.step( "new de.norvovex.api.DefaultFilter resource" );
		launcher.step( "call de.norvovex.api.DefaultFilter.getMaxEntryCount" );
		// Without the query parameter and without the system property, the count falls back to
		// 1000.
		launcher.step( "new org.restlet.resource.ServerResource x=1" );
		launcher.step( "new de.norvovex.api.DefaultFilter resource" );
		launcher.step( "call de.norvovex.api.DefaultFilter.getMaxEntryCount" );
		assertTrue( app.getTranscript().contains( "info: getMaxEntryCount: -1" ) );
		assertTrue( app.getTranscript().contains( "info: getMaxEntryCount: 1000" ) );
		// The next filter is built on the last resource, whose query lacks maxEntryCount, so the
		// property decides.
		System.setProperty( "bsm.rest.list.maxEntryCount", "200" );
		try {
			launcher.step( "new de.norvovex.api.DefaultFilter resource" );
			launcher.step( "call de.norvovex.api.DefaultFilter.getMaxEntryCount" );
		} finally {
			// Cleared in finally so that later tests never see the property.
			System.clearProperty( "bsm.rest.list.maxEntryCount" );
		}
		assertTrue( app.getTranscript().contains( "info: getMaxEntryCount: 200" ) );
	}
}

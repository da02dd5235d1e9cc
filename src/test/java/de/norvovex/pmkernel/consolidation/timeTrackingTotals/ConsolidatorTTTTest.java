/*
 * Runs the time tracking consolidator on the example data, once through Launcher steps and once
 * directly, and checks its per-job totals. The bounds are passed as dates, and either of them may
 * be null. A second application adds the customization that changes how missing assessable time
 * counts.
 */
package de.norvovex.pmkernel.consolidation.timeTrackingTotals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.host.Launcher;

class ConsolidatorTTTTest {

	/**
	 * Parses the text as a DATE value and returns it as a java.util.Date, the type the
	 * consolidator's constructor takes.
	 */
	private static Date day( String text ) {
		return Value.parse( text, Value.DATE ).dateTimeValue().getTime();
	}

	/** The job: totals per job over all time bits, the subrange within March, first and last date. */
	@Test
	void sumsTheTimeBitsPerJob() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.pmkernel.consolidation.timeTrackingTotals.ConsolidatorTTT Default 2026-03-01 2026-03-31" );
		launcher.step( "call de.norvovex.pmkernel.consolidation.timeTrackingTotals.ConsolidatorTTT.consolidate" );
		// The result of the consolidate call is the last transcript line, which holds one entry
		// per job key.
		String line = app.getTranscript().get( app.getTranscript().size() - 1 );
		// KJ1's total of 7.5 and subrange total of 6.0 differ because bits outside the range count
		// only in the total.
		assertTrue( line.contains( "KJ1=time/timeSub/first/last/est.date/state/timetocompl./time after est.7.5/6.0/Fri Feb 20" ), line );
		assertTrue( line.contains( "/Mon Mar 09" ), line );
		assertTrue( line.contains( "KJ2=time/timeSub/first/last/est.date/state/timetocompl./time after est.8.0/8.0/" ), line );
	}

	/** A time bit without AssessableTime counts its Time, or 0 with the customization flag NoAssessableTimeIsZero. */
	@Test
	void missingAssessableTimeFollowsTheCustomization() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		// Only a start is given, so the end of the range stays open.
		ResultTTT result = (ResultTTT) new ConsolidatorTTT( app.getDatastore( "Default" ), day( "2026-03-01" ), null ).consolidate();
		assertEquals( 6.5, result.getAssessableTime( "KJ1" ), 1e-9 );
		assertEquals( 6.0, result.getTimeSubrange( "KJ1" ), 1e-9 );
		// An unknown job key gives 0 time and no result object.
		assertEquals( 0, result.getTime( "none" ) );
		assertNull( result.getResult( "none" ) );

		app = Launcher.start( """
			include example/kernel.data
			template Customization
			  Customization STRING IsKey=1
			  NoAssessableTimeIsZero BOOLEAN
			doc Customization
			  Customization = Projectile
			  NoAssessableTimeIsZero = true
			""" );
		// This time only an end is given, and the start stays open.
		result = (ResultTTT) new ConsolidatorTTT( app.getDatastore( "Default" ), null, day( "2026-03-01" ) ).consolidate();
		assertEquals( 3.0, result.getAssessableTime( "KJ1" ), 1e-9 );
		assertEquals( 1.5, result.getTimeSubrange( "KJ1" ), 1e-9 );
	}
}

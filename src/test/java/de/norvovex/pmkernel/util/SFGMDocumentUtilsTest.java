/*
 * Checks setOkFields on measurement documents. Each one goes through check, which saves the
 * measurement, creates the utility on it, calls setOkFields and saves again before the stored OK
 * flags are read. KMS1 comes from the kernel data. KMS2 and KMS3 are added to test three cases: a
 * value inside the tolerance, an exact match without tolerance, and a value just under the lower
 * bound.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

class SFGMDocumentUtilsTest {

	/**
	 * Saving first makes the named measurement current, so the utility is created on it. Each call
	 * uses a fresh launcher.
	 */
	private static Document check( Application app, String key ) throws Exception {
		Launcher launcher = new Launcher( app );
		launcher.step( "save Measurement:" + key );
		launcher.step( "new de.norvovex.pmkernel.util.SFGMDocumentUtils current" );
		launcher.step( "call de.norvovex.pmkernel.util.SFGMDocumentUtils.setOkFields" );
		launcher.step( "save" );
		return app.getDocument( new DocumentLink( "Measurement:" + key ) );
	}

	/** The job: OK when nominal - minus <= measured <= nominal + plus (bounds included); no tolerance means exact; missing values are not OK. */
	@Test
	void setsTheOkFlagsWithinTheTolerances() throws Exception {
		Application app = Launcher.start( """
			include example/kernel.data
			doc Measurement
			  Measurement = KMS2
			  Project = Project:KP1
			  A1Bracelet = 10.2
			  MC0101 = 5
			doc Measurement
			  Measurement = KMS3
			  Project = Project:KP1
			  A1Bracelet = 9.89
			""" );
		Document measured = check( app, "KMS1" );
		// 9.9 is the lower bound of 10 -0.1/+0.2
		assertTrue( measured.booleanValue( "A1BraceletOK" ) );
		// 5.01 against 5 without tolerance
		assertFalse( measured.booleanValue( "MC0101OK" ) );
		// no measured value and no nominal value
		assertFalse( measured.booleanValue( "A2BraceletOK" ) );

		measured = check( app, "KMS2" );
		assertTrue( measured.booleanValue( "A1BraceletOK" ) );
		assertTrue( measured.booleanValue( "MC0101OK" ) );

		measured = check( app, "KMS3" );
		// 9.89 lies just below 9.9, the lower bound of 10 -0.1/+0.2. MC0101 is not set on KMS3, so
		// both flags come out false.
		assertFalse( measured.booleanValue( "A1BraceletOK" ) );
		assertFalse( measured.booleanValue( "MC0101OK" ) );
	}
}

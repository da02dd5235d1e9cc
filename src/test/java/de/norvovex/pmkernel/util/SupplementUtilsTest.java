/*
 * Tests SupplementUtils.bookTimes by running it as Launcher steps against the example kernel data
 * and reading back the bookings that the supplement KS1 links to. The booking helper turns each
 * linked booking into one line of text, so a whole booking can be checked with one string
 * comparison. The first test books and then cancels, comparing the six link fields. The second
 * makes the PayedOffTime insert fail and checks that nothing was left stored.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

class SupplementUtilsTest {

	/**
	 * Follows the supplement's link field to the booking and renders its type, amount and booking
	 * date, adding the linked booking's type only when LinkedDocument is set, e.g. "Flexible Time
	 * -5.0 15.03.2026 <-> PayedOffTime".
	 */
	private static String booking( Application app, Document supplement, String field ) throws Exception {
		Document b = app.getDocument( supplement.documentLinkValue( field ) );
		return b.stringValue( "Type" ) + " " + b.doubleValue( "Amount" ) + " " + b.dateValue( "BookingDate" ).getDateString()
			+ ( b.getValue( "LinkedDocument" ).isNull() ? "" : " <-> " + app.getDocument( b.documentLinkValue( "LinkedDocument" ) ).stringValue( "Type" ) );
	}

	/** The job: paid-off time moves from Flexible Time to PayedOffTime as a linked pair, forfeit time leaves Flexible Time; cancel books it back. */
	@Test
	void booksAndCancelsTheSupplementTimes() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "save Supplement:KS1" );
		// With false the call fills the Booking* fields: 5 is moved as a linked pair and 2 is
		// forfeited, all dated 15.03.2026.
		launcher.step( "call de.norvovex.pmkernel.util.SupplementUtils.bookTimes x Employee:KE2 current 5 2 2026-03-15 false" );
		// With true the same amounts are booked back with opposite signs into the CBooking*
		// fields, dated 16.03.2026.
		launcher.step( "call de.norvovex.pmkernel.util.SupplementUtils.bookTimes x Employee:KE2 current 5 2 2026-03-16 true" );
		launcher.step( "save" );

		Document supplement = app.getDocument( new DocumentLink( "Supplement:KS1" ) );
		assertEquals( "Flexible Time -5.0 15.03.2026 <-> PayedOffTime", booking( app, supplement, "BookingTransfer" ) );
		assertEquals( "PayedOffTime 5.0 15.03.2026 <-> Flexible Time", booking( app, supplement, "BookingTransfer2" ) );
		assertEquals( "Flexible Time -2.0 15.03.2026", booking( app, supplement, "BookingForfeit" ) );
		assertEquals( "PayedOffTime -5.0 16.03.2026 <-> Flexible Time", booking( app, supplement, "CBookingTransfer" ) );
		assertEquals( "Flexible Time 5.0 16.03.2026 <-> PayedOffTime", booking( app, supplement, "CBookingTransfer2" ) );
		assertEquals( "Flexible Time 2.0 16.03.2026", booking( app, supplement, "CBookingForfeit" ) );
		// The transfer booking must carry the employee that was passed to bookTimes.
		Document b = app.getDocument( supplement.documentLinkValue( "BookingTransfer" ) );
		assertEquals( "Employee:KE2", b.documentLinkValue( "Employee" ).toString() );
	}

	/** A datastore error on the second paid-off booking takes the stored first one back, so no one-sided booking stays. */
	@Test
	void aFailedSecondBookingTakesTheFirstBack() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		// Fails only the PayedOffTime insert, so the Flexible Time half of the pair is stored
		// first and then has to be taken back.
		app.registerDocumentActionListener( null, "EmployeeTimeAccountChange", (ExtendedActionListener) e -> {
			if ( e.getActionCommand().equals( "BeforeInsert" ) && ( (Document) e.getSource() ).stringValue( "Type" ).equals( "PayedOffTime" ) ) {
				throw new DatastoreException( "disk full" );
			}
		} );
		// The booking count is taken before the call so the count afterwards shows that no booking
		// was left behind.
		int bookings = app.performQuery( Query.create( false, "EmployeeTimeAccountChange" ) ).getDocumentCount();
		Launcher launcher = new Launcher( app );
		launcher.step( "save Supplement:KS1" );
		// A forfeit of 0 limits the test to the paid-off pair.
		launcher.step( "call de.norvovex.pmkernel.util.SupplementUtils.bookTimes x Employee:KE2 current 5 0 2026-03-15 false" );
		assertEquals( bookings, app.performQuery( Query.create( false, "EmployeeTimeAccountChange" ) ).getDocumentCount() );
		assertTrue( app.getDocument( new DocumentLink( "Supplement:KS1" ) ).getValue( "BookingTransfer" ).isNull() );
	}
}

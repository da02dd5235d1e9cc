/*
 * Drives the invoice billing and cancelling views through Launcher steps on an application booted
 * from the example data. A starter view asks for the period, OK lists the matching invoices, and
 * Confirm runs the action on each chosen one. The tests count transcript entries to see which
 * actions ran, and they read the invoice documents back to check their status and dates.
 */
package de.norvovex.modules.invoiceBilling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

/**
 * Billing and cancelling invoices: the open (or billed) invoices of the period are listed, and
 * the chosen ones get their invoice view's IncludeInvoice (or CancelInvoice) action.
 */
class InvoiceBillingTest {

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/**
	 * Only entries equal to the whole line are counted, so an entry that merely contains the text
	 * does not count.
	 */
	static long count( List<String> transcript, String line ) {
		return transcript.stream().filter( l -> l.equals( line ) ).count();
	}

	/** The open invoices of last month are listed; confirming bills each chosen one through its view's IncludeInvoice, and the list stays open with their logs. */
	@Test
	void billsTheChosenInvoices() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "perform de.norvovex.modules.invoiceBilling.InvoiceBillingViewStarter" );
		// OK accepts the starter's default period, and the list view then becomes the last shown
		// view.
		launcher.step( "press OK" );
		String list = app.getShownViews().get( app.getShownViews().size() - 1 ).toText();
		assertTrue( list.contains( "Invoice_0 [field] value=InvoiceHeader:MI3" ), list );
		assertTrue( list.contains( "Invoice_1 [field] value=InvoiceHeader:MI4" ), list );
		// The transcript size before Confirm marks where this run's entries begin, so only the
		// actions Confirm triggered are counted.
		int before = app.getTranscript().size();
		launcher.step( "press Confirm" );
		List<String> run = app.getTranscript().subList( before, app.getTranscript().size() );
		// Two IncludeInvoice commands mean one for each listed invoice, MI3 and MI4.
		assertEquals( 2, count( run, "action: command actionEvent:IncludeInvoice" ) );
		for ( String key : new String[] { "MI3", "MI4" } ) {
			Document invoice = app.getDocument( new DocumentLink( "InvoiceHeader:" + key ) );
			// Status and billing date are joined into one string so that a failure shows both at
			// once.
			assertEquals( "Billed 16.03.2026", invoice.stringValue( "InvoiceStatus" ) + " " + invoice.dateValue( "DateBilled" ).getDateString() );
		}
		assertTrue( String.join( "\n", run ).contains( "Invoice MI4 billed" ) );
		// No close entry in the run means the list view stays open after billing.
		assertEquals( 0, count( run, "view: closed InvoiceBillingView" ) );
	}

	/** Start after end is refused. */
	@Test
	void refusesAPeriodInWrongOrder() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "perform de.norvovex.modules.invoiceBilling.InvoiceBillingViewStarter" );
		launcher.step( "set Start=2026-03-31" );
		launcher.step( "set End=2026-03-01" );
		launcher.step( "press OK" );
		// Only the starter's view is shown, because the wrong order stops it before a list opens.
		assertEquals( 1, app.getShownViews().size() );
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "Begin and End in wrong order" ) );
	}

	/** Cancelling needs a reason; with it the billed invoice of the period is cancelled through CancelInvoice, with the reason. */
	@Test
	void cancelsWithAReason() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "perform de.norvovex.modules.invoiceBilling.InvoiceCancellingViewStarter" );
		// The cancelling starter is switched to the current month, the period in which MH1 was
		// billed.
		launcher.step( "set ChartPeriod=THIS_MONTH" );
		launcher.step( "press OK" );
		String list = app.getShownViews().get( app.getShownViews().size() - 1 ).toText();
		assertTrue( list.contains( "Invoice_0 [field] value=InvoiceHeader:MH1" ), list );
		launcher.step( "press Confirm" );
		// The first Confirm, made without a reason, only logs the message.
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "Reason for cancelling has to be stated" ) );
		launcher.step( "set ReasonCancel=Wrong address" );
		launcher.step( "press Confirm" );
		// Counted over the whole transcript, exactly one CancelInvoice shows that the refused
		// first Confirm ran none.
		assertEquals( 1, count( app.getTranscript(), "action: command actionEvent:CancelInvoice" ) );
		Document invoice = app.getDocument( new DocumentLink( "InvoiceHeader:MH1" ) );
		assertEquals( "Cancelled Wrong address", invoice.stringValue( "InvoiceStatus" ) + " " + invoice.stringValue( "ReasonCancel" ) );
	}
}

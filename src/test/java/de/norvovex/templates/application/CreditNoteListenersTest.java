package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/**
 * The two credit note models: CreditNoteHeader with CreditNotesLine lines, and CreditNote with
 * CreditNoteLine lines.
 */
class CreditNoteListenersTest {

	/** A new header: the user, no invoice yet, the country's tax; choosing the project brings its rate, terms and the newest offer's grouping; a new line gets its amount in the project's currency. */
	@Test
	void newHeaderTakesDefaultsAndTheProjectsData() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create CreditNoteHeader" );
		launcher.step( "field Credit=TCH2" );
		launcher.step( "change Project=Project:TP1" );
		launcher.step( "save" );
		Document header = doc( app, "CreditNoteHeader:TCH2" );
		assertEquals( "Employee:E1", header.getValue( "Employee" ).toString() );
		assertEquals( "NoInvoice", header.stringValue( "CreditStatus" ) );
		assertEquals( "ValueAddedTax:TVAT19", header.getValue( "ValueAddedTax" ).toString() );
		assertEquals( 1.1, header.doubleValue( "Rate" ), 1e-9 );
		assertEquals( "30 days net", header.stringValue( "PaymentTerms" ) );
		assertEquals( "ByJob", header.stringValue( "GroupingOption" ) );
		launcher.step( "create CreditNotesLine" );
		launcher.step( "field CreditNotesLine=TCL9" );
		launcher.step( "field Credit=CreditNoteHeader:TCH2" );
		launcher.step( "field AmountExternal=100" );
		launcher.step( "save" );
		assertEquals( 110, doc( app, "CreditNotesLine:TCL9" ).doubleValue( "AmountExternal2" ), 1e-9 );
	}

	/** A project whose currency has no exchange rate leaves the rate empty, not 0, so a line's amount is not zeroed. */
	@Test
	void projectWithoutExchangeRateLeavesTheRateEmpty() throws Exception {
		Application app = start( "doc Project\n  Project = TP9\n  Name = Alpine\n  Currency = Currency:CHF\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create CreditNoteHeader" );
		launcher.step( "field Credit=TCH3" );
		launcher.step( "change Project=Project:TP1" );
		launcher.step( "change Project=Project:TP9" );
		launcher.step( "save" );
		assertTrue( doc( app, "CreditNoteHeader:TCH3" ).getValue( "Rate" ).isNull() );
	}

	/** Choosing another project and then the stored one again brings back the stored project's rate. */
	@Test
	void backToTheStoredProjectBringsBackItsRate() throws Exception {
		Application app = start( "doc Project\n  Project = TP8\n  Name = Depot\n  Currency = Currency:EUR\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create CreditNoteHeader" );
		launcher.step( "field Credit=TCH4" );
		launcher.step( "change Project=Project:TP1" );
		launcher.step( "save" );
		launcher.step( "change Project=Project:TP8" );
		launcher.step( "change Project=Project:TP1" );
		launcher.step( "save" );
		assertEquals( 1.1, doc( app, "CreditNoteHeader:TCH4" ).doubleValue( "Rate" ), 1e-9 );
	}

	/** The check sums the rounded lines into the net and adds the tax; the lines get the header's rights; billing stamps the date. */
	@Test
	void headerSumsItsLinesAndStampsTheBillingDate() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "save CreditNoteHeader:TCH1" );
		Integer relatives = AccessManager.getRights( doc( app, "CreditNotesLine:TCL1" ), false ).getRelatives();
		assertNotEquals( 0, relatives.intValue() );
		assertEquals( AccessManager.getRights( doc( app, "CreditNoteHeader:TCH1" ), false ).getRelatives(), relatives );
		Document header = doc( app, "CreditNoteHeader:TCH1" );
		assertEquals( 300.56, header.doubleValue( "CreditAmount" ), 1e-9 );
		assertEquals( 357.6664, header.doubleValue( "CreditTotal" ), 1e-9 );
		launcher.step( "change CreditNoteHeader:TCH1 CreditStatus=Billed" );
		launcher.step( "save" );
		assertEquals( "2026-03-16 09:00", doc( app, "CreditNoteHeader:TCH1" ).getValue( "DateBilled" ).toString() );
	}

	/** With the header's view open, the check sums the lines its list shows. */
	@Test
	void openHeaderSumsTheLinesOfItsList() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show CreditNoteHeader:TCH1" );
		launcher.step( "save CreditNoteHeader:TCH1" );
		assertEquals( 300.56, doc( app, "CreditNoteHeader:TCH1" ).doubleValue( "CreditAmount" ), 1e-9 );
		assertEquals( 357.6664, doc( app, "CreditNoteHeader:TCH1" ).doubleValue( "CreditTotal" ), 1e-9 );
	}

	/** A begin after the end, and a begin without an end, are refused. */
	@Test
	void headerPeriodMustBeComplete() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change CreditNoteHeader:TCH1 DateBegin=2026-03-10" );
		launcher.step( "save" );
		launcher.step( "field DateEnd=2026-03-01" );
		launcher.step( "save" );
		String t = transcript( app );
		assertEquals( 2, t.split( "not saved: CreditNoteHeader TCH1" ).length - 1, t );
	}

	/** Changing a line's hours recalculates its amount from the unit price. */
	@Test
	void changedHoursOfALineAreRecalculated() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change CreditNotesLine:TCL1 Hours=3" );
		launcher.step( "save" );
		assertEquals( 300, doc( app, "CreditNotesLine:TCL1" ).doubleValue( "AmountExternal" ), 1e-9 );
	}

	/** A new CreditNoteLine sums all lines of its credit note (itself too) into net and gross amount, and reloads the credit note's open view; a deleted line leaves the sum. */
	@Test
	void insertedLineSumsTheCreditNote() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show CreditNote:TCN1" );
		launcher.step( "create CreditNoteLine" );
		launcher.step( "field CreditNoteLine=TNL3" );
		launcher.step( "field CreditNote=CreditNote:TCN1" );
		launcher.step( "field AmountExternal=25" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "action: command actionEvent:ForceReload" ), transcript( app ) );
		Document creditNote = doc( app, "CreditNote:TCN1" );
		assertEquals( 175, creditNote.doubleValue( "AmountNet" ), 1e-9 );
		assertEquals( 208.25, creditNote.doubleValue( "Amount" ), 1e-9 );
		launcher.step( "delete CreditNoteLine:TNL1" );
		assertEquals( 75, doc( app, "CreditNote:TCN1" ).doubleValue( "AmountNet" ), 1e-9 );
	}

	/** When booking the credit note's payment fails, later saves still run their listeners (the actions once stayed off). */
	@Test
	void aFailedPaymentBookingLeavesTheActionsOn() throws Exception {
		Application app = start( """
			template Payment
			  Invoice DOCUMENT_LINK IsKey=1
			  Description STRING
			  Receipt MONEY
			template InvoiceHeader
			  Invoice STRING IsKey=1
			doc InvoiceHeader
			  Invoice = TINV1
			doc Payment
			  Invoice = InvoiceHeader:TINV1
			  Description = Transfer
			doc CreditNote
			  CreditNote = TCN2
			  Invoice = InvoiceHeader:TINV1
			  ValueAddedTax = ValueAddedTax:TVAT19
			  CreditNoteLines = CreditNoteLine:TNL5
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create CreditNoteLine" );
		launcher.step( "field CreditNoteLine=TNL5" );
		launcher.step( "field CreditNote=CreditNote:TCN2" );
		launcher.step( "field AmountExternal=10" );
		launcher.step( "save" );
		launcher.step( "create Issue" );
		launcher.step( "field Issue=TIS9" );
		launcher.step( "field Time=2" );
		launcher.step( "save" );
		assertEquals( 2, doc( app, "Issue:TIS9" ).doubleValue( "TotalTime" ), 1e-9 );
	}
}

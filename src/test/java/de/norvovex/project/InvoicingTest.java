/*
 * Runs the invoicing jobs of the project area through the launcher on the kernel and project
 * example data. Afterwards it checks the stored documents, the shown views and the transcript. The
 * static helpers load a document by link text, take the last shown view, join the transcript, and
 * run step strings in order on a new launcher. countInvoicesOf counts invoice headers by project
 * and billing period. Tests that need extra documents append data text to DATA, several set and
 * save the config currency PJEUR before amounts are formatted, and printsTheReceipt points
 * bsm.home at a temporary folder and restores it afterwards.
 */
package de.norvovex.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/** The invoicing jobs of the project area, run from the launcher on example/project.data. */
class InvoicingTest {

	/**
	 * Tests append their own data after these two includes, so the added documents can link into
	 * both example sets.
	 */
	static final String DATA = "include example/kernel.data\ninclude example/project.data\n";

	static Document doc( Application app, String link ) throws Exception {
		return app.getDocument( new DocumentLink( link ) );
	}

	/**
	 * Takes the most recently shown view, such as the list or dialog a step just opened. An empty
	 * list would make get throw.
	 */
	static View lastView( Application app ) {
		List<View> views = app.getShownViews();
		return views.get( views.size() - 1 );
	}

	static String transcript( Application app ) {
		return String.join( "\n", app.getTranscript() );
	}

	/**
	 * The steps run in the given order on one new launcher per call. The launcher is returned for
	 * further steps.
	 */
	static Launcher run( Application app, String... steps ) throws Exception {
		Launcher launcher = new Launcher( app );
		for ( String step : steps ) {
			launcher.step( step );
		}
		return launcher;
	}

	/** The job: the customer's not invoiced times of the March bookings, summed per job for the selection list. */
	@Test
	void offersTheCustomerTimesPerJob() throws Exception {
		Application app = Launcher.start( DATA );
		run( app, "call de.norvovex.project.InvoiceCustomerTimes.showRelevantCustomers InvoiceHeader:9005",
				"set Customer=Customer:PJC1", "press Start" );
		CollectionDocument jobs = (CollectionDocument) lastView( app ).getDocument();
		assertEquals( "AddInvoice", jobs.getType() );
		assertEquals( 2, jobs.getDocumentCount() );
		// The test does not rely on the order of the two job rows; the row for job PJJ1 is picked
		// by its Job value.
		Document design = jobs.getDocument( 0 ).stringValue( "Job" ).equals( "PJJ1" ) ? jobs.getDocument( 0 ) : jobs.getDocument( 1 );
		// 2 + 4 hours tracked, 1.5 + 4 assessable at 80; the invoiced booking of the 5th is left out,
		// and the sums left on the job by an earlier run do not count
		assertEquals( 5.5, design.doubleValue( "CurrentAssessableTime" ) );
		assertEquals( 6.0, design.doubleValue( "CurrentTrackedTime" ) );
		assertEquals( 440.0, design.doubleValue( "CurrentAssessableCost" ) );
		assertEquals( "Customer:PJC1", design.documentLinkValue( "TimeBilledForCustomer" ).toString() );
		// The Include button is wired to the action that takes over the ticked jobs.
		assertEquals( "actionEvent:IncludeJobsCustomerTime", lastView( app ).get( "Button_Include" ).getActionCommand() );
	}

	/** Include adds a line per ticked job with the customer's times summed on it, and the invoice records the customer. */
	@Test
	void includesTheTickedJobsTimes() throws Exception {
		Application app = Launcher.start( DATA );
		// Select_0 and Select_1 tick both offered job rows before Include is pressed.
		run( app, "show InvoiceHeader:9005", "call de.norvovex.project.InvoiceCustomerTimes.showRelevantCustomers InvoiceHeader:9005",
				"set Customer=Customer:PJC1", "press Start", "set Select_0=true", "set Select_1=true", "press Include" );
		Document invoice = doc( app, "InvoiceHeader:9005" );
		assertEquals( "Customer:PJC1", invoice.documentLinkValue( "TimeBilledForCustomer" ).toString() );
		// The lines are summed instead of matched to jobs, because their order is not checked: 5.5
		// + 3 = 8.5 hours and 440 + 300 = 740.
		double hours = 0, amount = 0;
		for ( int i = 0; i < 2; i++ ) {
			Document line = app.getDocument( invoice.collectionValue( "InvoiceLines" ).get( i ).documentLinkValue() );
			hours += line.doubleValue( "Hours" );
			amount += line.doubleValue( "AmountExternal" );
		}
		// PJJ1: 5.5 assessable hours for 440, PJJ2: 3 for 300
		assertEquals( 8.5, hours );
		assertEquals( 740.0, amount );
		assertEquals( 1, app.getShownViews().get( 0 ).getDisplayCount() );
		// the billed bookings now name the invoice, so a second Start offers them no more
		run( app, "call de.norvovex.project.InvoiceCustomerTimes.showRelevantCustomers InvoiceHeader:9005",
				"set Customer=Customer:PJC1", "press Start" );
		// The second Start offers no jobs, because the bookings billed by the first run are no
		// longer open.
		assertEquals( 0, ( (CollectionDocument) lastView( app ).getDocument() ).getDocumentCount() );
	}

	/** Start without a customer, and an invoice that already took another customer's times, include nothing. */
	@Test
	void refusesAMissingOrSecondCustomer() throws Exception {
		Application app = Launcher.start( DATA );
		// The invoice is first bound to customer PJC2 and saved. Start without a selected customer
		// then only shows the selection notice.
		run( app, "change InvoiceHeader:9005 TimeBilledForCustomer=Customer:PJC2", "save",
				"call de.norvovex.project.InvoiceCustomerTimes.showRelevantCustomers InvoiceHeader:9005", "press Start" );
		assertTrue( transcript( app ).contains( "Please select one customer" ) );
		// Picking PJC1 now conflicts with the customer stored on the invoice, so Start refuses and
		// the dialog stays open.
		run( app, "set Customer=Customer:PJC1", "press Start" );
		assertTrue( transcript( app ).contains( "different customer: Westwind AG" ) );
		assertEquals( "Include customer times", lastView( app ).getCaption() );
	}

	/** The job: the dialog offers the unpaid share and OK creates the payment, due after the customer's payment period. */
	@Test
	void createsThePaymentFromTheDialog() throws Exception {
		Application app = Launcher.start( DATA );
		// OK creates Payment:1 for invoice 9001. The project is taken from the invoice, and the
		// chosen 40 percent is recorded on the invoice as PercentPaymentSum.
		run( app, "show InvoiceHeader:9001",
				"call de.norvovex.project.Payment.showPaymentCreationView InvoiceHeader:9001 view",
				"set Percent=40", "press OK" );
		Document payment = doc( app, "Payment:1" );
		assertEquals( 400.0, payment.doubleValue( "InvoiceTotals" ) );
		assertEquals( 392.0, payment.doubleValue( "Sum" ) );
		assertEquals( "Project:PJP1", payment.documentLinkValue( "Project" ).toString() );
		assertEquals( "24.03.2026", payment.dateValue( "AnticipatedReceiptDate" ).getDateString() );
		assertEquals( 40.0, doc( app, "InvoiceHeader:9001" ).doubleValue( "PercentPaymentSum" ) );
	}

	/** Without the customization "Projectile" the dialog creates no payment. */
	@Test
	void noPaymentWithoutTheProjectileCustomization() throws Exception {
		Application app = Launcher.start( DATA );
		// Deleting the customization document before the dialog opens is enough to make OK create
		// no payment at all.
		run( app, "delete Customization:Projectile", "show InvoiceHeader:9001",
				"call de.norvovex.project.Payment.showPaymentCreationView InvoiceHeader:9001 view", "set Percent=40", "press OK" );
		assertEquals( 0, app.performQuery( Query.create( false, "Payment" ) ).getDocumentCount() );
	}

	/** More than the unpaid share is refused; a final invoice takes the billed down payments as received and closes them. */
	@Test
	void limitsThePercentAndCountsDownPayments() throws Exception {
		Application app = Launcher.start( DATA + """
				doc InvoiceHeader
				  Invoice = 9101
				  Project = Project:PJP1
				  BillingPeriod = DownPayment
				  InvoiceStatus = Billed
				  Payments = Payment:PJPAY1
				doc Payment
				  Payment = PJPAY1
				  Invoice = InvoiceHeader:9101
				  Receipt = 300
				doc InvoiceHeader
				  Invoice = 9102
				  Project = Project:PJP1
				  BillingPeriod = Final
				  InvoiceTotal = 2000
				""" );
		// 80 percent is more than the unpaid share of invoice 9001, so only an error line appears.
		// The store still holds just the one payment from the added data.
		run( app, "show InvoiceHeader:9001",
				"call de.norvovex.project.Payment.showPaymentCreationView InvoiceHeader:9001 view",
				"set Percent=80", "press OK" );
		assertTrue( transcript( app ).contains( "error: Maximum percentage exceeded" ) );
		assertEquals( 1, app.performQuery( Query.create( false, "Payment" ) ).getDocumentCount() );

		// For the final invoice 9102, OK is pressed without setting a percent. The payment takes
		// the full total of 2000, counts the 300 received on the billed down payment 9101, and
		// then closes that payment.
		run( app, "show InvoiceHeader:9102",
				"call de.norvovex.project.Payment.showPaymentCreationView InvoiceHeader:9102 view", "press OK" );
		Document payment = doc( app, "Payment:1" );
		assertEquals( 2000.0, payment.doubleValue( "InvoiceTotals" ) );
		assertEquals( 300.0, payment.doubleValue( "Receipt" ) );
		assertTrue( doc( app, "Payment:PJPAY1" ).booleanValue( "PaymentClosed" ) );
	}

	/** The job: closing a payment plan invoices its amount and mails the project office. */
	@Test
	void invoicesAClosedPaymentPlan() throws Exception {
		Application app = Launcher.start( DATA );
		// MailProjectOffice is set to a role and saved first, so the closing mails reach PJE1 and
		// PJE2.
		run( app, "change Settings:1 MailProjectOffice=Role:1", "save",
				"change PaymentPlan:PJPP1 PaymentPlanClosed=true",
				"call de.norvovex.project.PaymentPlan.createInvoiceOnClosing current false" );
		Document plan = doc( app, "PaymentPlan:PJPP1" );
		Document invoice = app.getDocument( plan.documentLinkValue( "InvoiceHeader" ) );
		assertEquals( "Project:PJP1", invoice.documentLinkValue( "Project" ).toString() );
		assertEquals( "Automatically generated Invoice", invoice.stringValue( "Description" ) );
		assertEquals( "Expense", invoice.stringValue( "BillingPeriod" ) );
		Document line = app.getDocument( invoice.collectionValue( "InvoiceLines" ).get( 0 ).documentLinkValue() );
		assertEquals( 5000.0, line.doubleValue( "AmountExternal" ) );
		// The line carries 5000 as its external amount and position type 17. The plan records E1
		// as the one who closed it.
		assertEquals( 17, line.intValue( "PositionType" ) );
		assertEquals( "Employee:E1", plan.documentLinkValue( "PaymentPlanClosedBy" ).toString() );
		assertTrue( transcript( app ).contains( "mail: internal to PJE1; subject: Invoice creation according to payment plan PJPP1" ) );
		assertTrue( transcript( app ).contains( "mail: internal to PJE2;" ) );

		// saving the closed plan again makes no second invoice
		run( app, "change PaymentPlan:PJPP1 Percentage=50",
				"call de.norvovex.project.PaymentPlan.createInvoiceOnClosing current false" );
		assertEquals( 1, countInvoicesOf( app, "Project:PJP1", "Expense" ) );
	}

	/** Only Milestone mode invoices, and a closed contract none. */
	@Test
	void invoicesOnlyMilestonePlansOfOpenContracts() throws Exception {
		Application app = Launcher.start( DATA );
		// There are two attempts: a Monthly plan closed only by a field change, and then a closed
		// contract with the plan closed again. Neither may produce an Expense invoice or set the
		// plan's InvoiceHeader.
		run( app, "change PaymentPlan:PJPP1 PaymentMode=Monthly", "field PaymentPlanClosed=true",
				"call de.norvovex.project.PaymentPlan.createInvoiceOnClosing current false",
				"change Contract:PJK1 ContractStatus=Closed", "save",
				"change PaymentPlan:PJPP1 PaymentPlanClosed=true",
				"call de.norvovex.project.PaymentPlan.createInvoiceOnClosing current false" );
		assertEquals( 0, countInvoicesOf( app, "Project:PJP1", "Expense" ) );
		assertTrue( doc( app, "PaymentPlan:PJPP1" ).getValue( "InvoiceHeader" ).isNull() );
	}

	/**
	 * Both conditions go into one query, so only invoices with that project and that billing
	 * period are counted. Value wraps either a link or a plain string.
	 */
	static int countInvoicesOf( Application app, String project, String billingPeriod ) {
		Query query = Query.create( false, "InvoiceHeader" );
		query.add( Query.exp( "Project", "=", new com.infodesire.v20.document.Value( new DocumentLink( project ) ) ) );
		query.add( Query.exp( "BillingPeriod", "=", new com.infodesire.v20.document.Value( billingPeriod ) ) );
		return app.performQuery( query ).getDocumentCount();
	}

	/** The job: cancelling an invoice takes its preliminary lines off the top project's preliminary amount. */
	@Test
	void correctsThePreliminaryAmountOnCancel() throws Exception {
		Application app = Launcher.start( DATA );
		// Cancelling invoice 9002 leaves 200 as the preliminary amount on its top project PJP1.
		run( app, "call de.norvovex.project.InvoiceUtilsRT.cancelInvoice InvoiceHeader:9002" );
		assertEquals( 200.0, doc( app, "Project:PJP1" ).doubleValue( "PreliminaryInvoiceAmount" ) );
	}

	/** A refused cancel lists each offsetting invoice once, in a dialog with an OK button. */
	@Test
	void listsTheOffsettingInvoicesOnce() throws Exception {
		Application app = Launcher.start( DATA );
		// Three lines lead to two listed invoices, so an invoice reached through several lines
		// appears only once. The lines are passed directly, without the launcher.
		CollectionDocument lines = new CollectionDocument( app );
		lines.addDocument( doc( app, "InvoiceLine:9801" ) );
		lines.addDocument( doc( app, "InvoiceLine:9802" ) );
		lines.addDocument( doc( app, "InvoiceLine:9804" ) );
		InvoiceUtilsRT.showCancelationImpossibleDalog( lines );
		View dialog = lastView( app );
		String shown = dialog.toText();
		assertTrue( shown.contains( "Canceling not possible" ) && shown.contains( "command=actionEvent:OK" ), shown );
		// The Invoices value joins the links with a comma and a space.
		assertEquals( "InvoiceHeader:9002, InvoiceHeader:9001", dialog.getDocument().getValue( "Invoices" ).toString() );
	}

	/** The job: the checked invoice counts against the monthly limit of its project branch. */
	@Test
	void reportsTheMonthsOverTheLimit() throws Exception {
		Application app = Launcher.start( DATA );
		// The currency is set and saved first, because the excess is reported with its currency
		// code.
		run( app, "change Config:1 Currency=Currency:PJEUR", "save" );
		assertEquals( "[Invoice amount was exceeded in 3/2026 by 250.50 EUR]",
				String.valueOf( InvoicePeriodLimitUtils.findPeriodAmountExccesses( doc( app, "InvoiceHeader:9004" ) ) ) );
	}

	/** With an InvoiceAllocation field the ordinary invoices still count, the ME, UE, UA and MA ones do not. */
	@Test
	void leavesOutTheMeUeUaAndMaInvoices() throws Exception {
		// A template line adds a STRING field InvoiceAllocation to InvoiceHeader, and two invoices
		// of 900 on PJP2, tagged ME and UA, are added. The excess stays at 250.50, so neither of
		// them counts.
		Application app = Launcher.start( DATA + "template InvoiceHeader\n  InvoiceAllocation STRING\ndoc InvoiceHeader\n  Invoice = 9203\n"
				+ "  Project = Project:PJP2\n  DateBegin = 2026-03-01\n  DateEnd = 2026-03-31\n  InvoiceAmount = 900\n  InvoiceAllocation = ME\n"
				+ "doc InvoiceHeader\n  Invoice = 9204\n  Project = Project:PJP2\n  DateBegin = 2026-03-01\n  DateEnd = 2026-03-31\n"
				+ "  InvoiceAmount = 900\n  InvoiceAllocation = UA\n" );
		run( app, "change Config:1 Currency=Currency:PJEUR", "save" );
		assertEquals( "[Invoice amount was exceeded in 3/2026 by 250.50 EUR]",
				String.valueOf( InvoicePeriodLimitUtils.findPeriodAmountExccesses( doc( app, "InvoiceHeader:9004" ) ) ) );
	}

	/** Billed invoices of the branch, the limiting project's too, add up per month; cancelled ones and travel lines do not count. */
	@Test
	void sumsTheBranchInvoicesPerMonth() throws Exception {
		Application app = Launcher.start( DATA + """
				doc InvoiceHeader
				  Invoice = 9201
				  Project = Project:PJP2
				  InvoiceStatus = Billed
				  DateBegin = 2026-03-16
				  DateEnd = 2026-03-31
				  InvoiceAmount = 500
				  InvoiceLines = InvoiceLine:9809
				doc InvoiceLine
				  InvoiceLine = 9809
				  Invoice = InvoiceHeader:9201
				  Source = Travel:PJT1
				  AmountExternal = 200
				doc InvoiceHeader
				  Invoice = 9202
				  Project = Project:PJP2
				  InvoiceStatus = Cancelled
				  DateBegin = 2026-02-01
				  DateEnd = 2026-02-28
				  InvoiceAmount = 900
				doc InvoiceHeader
				  Invoice = 9205
				  Project = Project:PJP1
				  InvoiceStatus = Billed
				  DateBegin = 2026-03-01
				  DateEnd = 2026-03-31
				  InvoiceAmount = 100
				""" );
		run( app, "change Config:1 Currency=Currency:PJEUR", "save" );
		// Compared with the plain data: billed 9201 adds 500 minus its 200 travel line, and billed
		// 9205 on PJP1 adds 100. That gives 250.50 + 300 + 100 = 650.50, while cancelled 9202 adds
		// no entry for its month.
		assertEquals( "[Invoice amount was exceeded in 3/2026 by 650.50 EUR]",
				String.valueOf( InvoicePeriodLimitUtils.findPeriodAmountExccesses( doc( app, "InvoiceHeader:9004" ) ) ) );
	}

	/** The job: the receipt is printed into the user's chart folder and offered for download. */
	@Test
	void printsTheReceipt( @TempDir Path home ) throws Exception {
		// The template is copied into the temporary home under the same relative resource path,
		// where the print expects it below bsm.home.
		Path template = home.resolve( "src/main/resources/example/ReceiptCost.rtf" );
		Files.createDirectories( template.getParent() );
		Files.copy( InvoicingTest.class.getResourceAsStream( "/example/ReceiptCost.rtf" ), template );
		// The previous value is kept so the finally block can restore it and later tests see the
		// property unchanged.
		String before = System.getProperty( "bsm.home" );
		System.setProperty( "bsm.home", home.toString() );
		try {
			Application app = Launcher.start( DATA );
			run( app, "change Config:1 Currency=Currency:PJEUR", "save",
					"call de.norvovex.project.Receipt.writeData Receipt:PJR1 app" );
			// The output lands under charts/E1 of the home, named after the receipt key. It is
			// read as ISO-8859-1 to compare the text.
			String text = new String( Files.readAllBytes( home.resolve( "charts/E1/ReceiptCost_PJR1.rtf" ) ), StandardCharsets.ISO_8859_1 );
			assertTrue( text.contains( "Auslagenbeleg PJR1 vom 12.03.2026" ) );
			assertTrue( text.contains( "Jana Hoffmann, Konto: Stadtbank BLZ: 10020030 Kto.Nr.: 123456" ) );
			assertTrue( text.contains( "Projekt: Harbour portal, Kostenstelle: 800" ) );
			// The RTF text contains a tab control word, hence the escaped backslash in the
			// expected string.
			assertTrue( text.contains( "MwSt. 19.0 %\\tab 19.00 EUR" ) );
			assertTrue( lastView( app ).toText().contains( "charts/E1/ReceiptCost_PJR1.rtf" ) );

			// with the Consulting module the cost center is the employee's
			app.registerComponent( new de.norvovex.modules.consulting.ConsultingModule( app ) );
			run( app, "call de.norvovex.project.Receipt.writeData Receipt:PJR1 app" );
			text = new String( Files.readAllBytes( home.resolve( "charts/E1/ReceiptCost_PJR1.rtf" ) ), StandardCharsets.ISO_8859_1 );
			assertTrue( text.contains( "Kostenstelle: 4711" ) );
		}
		finally {
			// System.setProperty rejects a null value, so a property that was missing before is
			// cleared instead.
			if ( before == null ) {
				System.clearProperty( "bsm.home" );
			}
			else {
				System.setProperty( "bsm.home", before );
			}
		}
	}
}

/*
 * Tests drive the example application's views by text commands passed to Launcher.step, such as
 * show, press, set, change and save. They then check the transcript, the stored documents or the
 * newest shown view. stored reads a document back from the application by its link, while last
 * returns the view that was shown most recently. Assertions that follow a press therefore depend
 * on that press having opened the view being checked, or on the test keeping a reference to an
 * earlier view.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/**
 * Employee contracts, invoice lines, protocol entries and issues on their views.
 */
class ContractAndLineViewTest {

	/**
	 * Builds a DocumentLink from text of the form "Type:Id" and asks the application for that
	 * document, unlike last(app).getDocument(), which returns whatever the newest view holds.
	 */
	static Document stored( Application app, String link ) throws Exception {
		return app.getDocument( new DocumentLink( link ) );
	}

	/**
	 * Only meaningful once at least one show or press has opened a view, because it indexes the
	 * view list at size minus one.
	 */
	static View last( Application app ) {
		return app.getShownViews().get( app.getShownViews().size() - 1 );
	}

	/** A contract followed by a later one is not deleted; its period is set in a dialog; a follow-up starts the day after its end. */
	@Test
	void contractPeriodFollowUpAndDelete() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EmployeeContract:VEC1" );
		// VEC1 is the contract followed by a later one, so pressing Delete only writes the overlap
		// warning to the transcript.
		launcher.step( "press Delete" );
		assertTrue( app.getTranscript().contains( "warning: delete:overlap" ) );
		launcher.step( "press SetTime" );
		// The end date entered in the dialog is expected back unchanged as ContractEnd once OK is
		// pressed.
		launcher.step( "set EndDate=2025-12-30" );
		launcher.step( "press OK" );
		assertEquals( "2025-12-30", stored( app, "EmployeeContract:VEC1" ).getValue( "ContractEnd" ).stringValue() );

		launcher.step( "show EmployeeContract:VEC1" );
		launcher.step( "press NewContractCopy" );
		Document copy = last( app ).getDocument();
		assertEquals( 0, copy.getState() );
		// The follow-up starts the day after the end just set: 2025-12-30 plus one day is
		// 2025-12-31.
		assertEquals( "2025-12-31", copy.getValue( "ContractBegin" ).stringValue() );
		assertTrue( copy.getValue( "ContractEnd" ).isNull() );
		assertEquals( 30.0, copy.doubleValue( "TotalVacation" ) );

		launcher.step( "show EmployeeContract:VEC2" );
		launcher.step( "press NewContractCopy" );
		// Only the last transcript line is checked, so the end date prompt must be the most recent
		// output of that press.
		assertTrue( app.getTranscript().get( app.getTranscript().size() - 1 ).contains( "Please set an end date" ) );
		launcher.step( "press Delete" );
		// Delete on VEC2 asks for confirmation, and the deletion is logged only after Yes.
		launcher.step( "press Yes" );
		assertTrue( app.getTranscript().contains( "deleted: EmployeeContract VEC2" ) );
	}

	/** A split: the contract ends the day before the split date, a new one begins on it; both stored. */
	@Test
	void splitContract() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EmployeeContract:VEC2" );
		launcher.step( "press SplitContract" );
		launcher.step( "set BeginDate=2025-07-01" );
		launcher.step( "press OK" );
		// A split date outside the contract period is refused, and the dialog stays open, so the
		// next set and OK act on the same dialog.
		assertTrue( app.getTranscript().contains( "error: Split date has to be inside of contract period" ) );
		launcher.step( "set BeginDate=2026-07-01" );
		launcher.step( "press OK" );
		// The old contract ends the day before the split: 2026-07-01 minus one day gives
		// 2026-06-30.
		assertEquals( "2026-06-30", stored( app, "EmployeeContract:VEC2" ).getValue( "ContractEnd" ).stringValue() );
		Document split = last( app ).getDocument();
		// The new contract is read back through its own link to prove that it was stored and not
		// only shown.
		assertEquals( "2026-07-01", stored( app, split.createDocumentLink().toString() ).getValue( "ContractBegin" ).stringValue() );
		assertEquals( "Employee:VE1", split.documentLinkValue( "Employee" ).toString() );
	}

	/** A view the code opens hears the host's creation commands too: the copy of a locked contract opens locked. */
	@Test
	void openedViewIsPrepared() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EmployeeContract:VEC1" );
		launcher.step( "press NewContractCopy" );
		// The copy is made from a locked contract, so its ContractBegin field is expected to be
		// disabled.
		assertFalse( last( app ).getDocument().getProperty( "ContractBegin", "Enabled" ).booleanValue() );
	}

	/** Unlocking a stored contract saves the new state and reminds to lock it again. */
	@Test
	void unlockContract() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EmployeeContract:VEC1" );
		assertFalse( last( app ).getDocument().getProperty( "ContractEnd", "Enabled" ).booleanValue() );
		// Keeps the contract view, because the upload dialog becomes the newest view once
		// FlyerDocuments is pressed.
		View contract = last( app );
		launcher.step( "press FlyerDocuments" );
		assertEquals( "Upload", last( app ).getCaption() );
		launcher.step( "set File=pom.xml" );
		launcher.step( "press Upload" );
		// The stored entry is the absolute path of pom.xml, so this check depends on the working
		// directory the tests run in.
		assertEquals( new java.io.File( "pom.xml" ).getAbsolutePath(), contract.getDocument().collectionValue( "Documents" ).get( 0 ).toString() );
		// VEC1 is shown again so that UnlockContract is pressed on the contract and not on the
		// upload dialog.
		launcher.step( "show EmployeeContract:VEC1" );
		launcher.step( "press UnlockContract" );
		assertEquals( "unlocked", stored( app, "EmployeeContract:VEC1" ).stringValue( "EmployeeContractState" ) );
		assertTrue( app.getTranscript().contains( "info: Please remember to relock contract again" ) );
	}

	/** An invoice line from a job: hours locked; the absolute trade discount gives amount and percent; the amount before discount is taken over or rebuilt from the percent. */
	@Test
	void invoiceLineDiscount() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		// The currency is set and saved first so that the discount message names EUR.
		launcher.step( "change Config:1 Currency=Currency:VEUR" );
		launcher.step( "save" );
		launcher.step( "show InvoiceLine:VIL2" );
		View line = last( app );
		assertFalse( line.getDocument().getProperty( "Hours", "Enabled" ).booleanValue() );
		launcher.step( "press AlterAbsoluteAmount" );
		launcher.step( "set TradeDiscountAbs=100" );
		launcher.step( "press OK" );
		Document saved = stored( app, "InvoiceLine:VIL2" );
		// An absolute discount of 100 leaving 900 at 10 percent means the line's amount before
		// discount is 1000: 100/1000 is 10 percent, and 1000 minus 100 is 900.
		assertEquals( 900.0, saved.doubleValue( "AmountExternal" ) );
		assertEquals( 10.0, saved.doubleValue( "TradeDiscount" ) );
		assertTrue( app.getTranscript().contains( "info: TradeDiscountAbs = 100.0 EUR" ) );
		launcher.step( "show InvoiceLine:VIL2" );
		launcher.step( "press ChangeAmountExternalOriginal" );
		assertEquals( 900.0, stored( app, "InvoiceLine:VIL2" ).doubleValue( "AmountExternalOriginal2" ) );
		// The current 900 is taken over as the amount before discount, so the percent drops to 0.
		assertEquals( 0.0, stored( app, "InvoiceLine:VIL2" ).doubleValue( "TradeDiscount" ) );
		// Sets the percent directly on the view's document, without a set step.
		last( app ).getDocument().setValue( "TradeDiscount", 25.0 );
		launcher.step( "press UpdateAmountExternalOriginal" );
		// Rebuilt from the percent: 900 / (1 - 0.25) = 1200, and 1200 * 0.25 = 300 as the absolute
		// discount.
		assertEquals( 1200.0, stored( app, "InvoiceLine:VIL2" ).doubleValue( "AmountExternalOriginal2" ) );
		assertEquals( 300.0, stored( app, "InvoiceLine:VIL2" ).doubleValue( "TradeDiscountAbs" ) );
	}

	/** Related issues: those of the protocol's project are offered, the chosen ones added. */
	@Test
	void relatedIssues() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ProtocolEntry:VPE1" );
		View entry = last( app );
		launcher.step( "press FindRelatedIssues" );
		assertTrue( last( app ).toText().contains( "ProjectIssue:VPI1" ) );
		assertFalse( last( app ).toText().contains( "ProjectIssue:VPI2" ) );
		launcher.step( "set Selection=1" );
		launcher.step( "press Include" );
		// The whole field equals a single link, so exactly one issue was added.
		assertEquals( "ProjectIssue:VPI1", entry.getDocument().getValue( "RelatedIssues" ).stringValue() );
	}

	/** Tickets from an issue need the product management module. */
	@Test
	void ticketNeedsModule() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Issue:VIS1" );
		launcher.step( "press CreateTicketToTest" );
		// With the default start, no ProductManagement module is registered, so only the warning
		// results.
		assertTrue( app.getTranscript().contains( "warning: Module 'ProductManagement' not available" ) );
	}

	/** With the module ProductManagement an issue gives a ticket to develop; confirming the customer shows the view again. */
	@Test
	void ticketWithTheModule() throws Exception {
		// Adds a Ticket template with Name and Developer and an Issue field Responsible, so the
		// created ticket has fields to be filled from the issue.
		Application app = Launcher.start( """
			include example/kernel.data
			include example/views.data
			template Ticket DisplayFields=Name
			  Name STRING
			  Developer DOCUMENT_LINK AllowedDocumentType=Employee
			template Issue
			  Responsible DOCUMENT_LINK AllowedDocumentType=Employee
			""" );
		// Only the module's name is needed to pass the availability check; insert, update and
		// delete do nothing.
		app.registerComponent( new com.infodesire.v20.application.components.Module() {
			public String getName() { return "ProductManagement"; }
			public void insert( Document document ) { }
			public void update( Document document ) { }
			public void delete( Document document ) { }
		} );
		Launcher launcher = new Launcher( app );
		// Responsible is saved before the issue is shown, so the ticket's Developer can be taken
		// from it: Employee:E1.
		launcher.step( "change Issue:VIS1 Responsible=Employee:E1" );
		launcher.step( "save" );
		launcher.step( "show Issue:VIS1" );
		View issue = last( app );
		int shown = issue.getDisplayCount();
		launcher.step( "set Customer=Customer:VC1" );
		// Setting the customer redisplays the issue view exactly once.
		assertEquals( shown + 1, issue.getDisplayCount() );
		launcher.step( "press CreateTicketToDevelop" );
		Document ticket = last( app ).getDocument();
		assertEquals( "Ticket", ticket.getType() );
		assertEquals( "Login fails", ticket.stringValue( "Name" ) );
		assertEquals( "Employee:E1", ticket.getValue( "Developer" ).toString() );
	}
}

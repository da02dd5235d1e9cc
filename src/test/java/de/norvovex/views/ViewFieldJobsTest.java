/*
 * Drives the views whose listeners react when a field is set or confirmed. The checks cover the
 * fields, collections and choices those listeners change on the shown view's document. The other
 * view tests share start as the plain kernel and views setup, and last returns the view on top.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.host.Launcher;

/**
 * The view listeners that answer a field the user confirms, run as the host runs them: the
 * document's view is shown, the field is set and its confirm command goes to the listener.
 */
class ViewFieldJobsTest {

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/views.data" );
	}

	static View last( Application app ) {
		return app.getShownViews().get( app.getShownViews().size() - 1 );
	}

	/** Todo and InvoiceRecipient: the contact field offers the chosen customer's contacts. */
	@Test
	void contactChoiceFollowsTheCustomer() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Todo:VTD1" );
		launcher.step( "set Customer=Customer:VC1" );
		// Setting the customer switches the Contact field to a collection named after that
		// customer's key, holding two contacts.
		assertEquals( "Contacts_Of_VC1", ( (FieldComponent) last( app ).get( "Contact" ) ).getCollection() );
		assertEquals( 2, app.getCollectionManager().getCollection( "Contacts_Of_VC1" ).size() );

		launcher.step( "show InvoiceRecipient:VIR1" );
		// The invoice recipient's view gets the same collection without any set step, so it
		// derives the collection when shown.
		assertEquals( "Contacts_Of_VC1", ( (FieldComponent) last( app ).get( "Contact" ) ).getCollection() );
	}

	/** EffortShareDetail: the unit's cost center; EffortShare: the period's start and end, kept when the period is emptied. */
	@Test
	void unitGivesCostCenterAndPeriodGivesDates() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show EffortShareDetail:VESD1" );
		launcher.step( "set Unit=Unit:VU1" );
		// The unit's cost center is copied into CostCenter.
		assertEquals( "4711", last( app ).getDocument().stringValue( "CostCenter" ) );

		launcher.step( "show EffortShare:VES1" );
		// A period value fills StartTime and EndTime with that month's first and last day.
		// Emptying the period leaves both as they are.
		launcher.step( "set ChartPeriod=LAST_CALENDAR_MONTH" );
		Document share = last( app ).getDocument();
		assertEquals( "2026-02-01", share.getValue( "StartTime" ).stringValue() );
		assertEquals( "2026-02-28", share.getValue( "EndTime" ).stringValue() );
		launcher.step( "set ChartPeriod=" );
		assertEquals( "2026-02-01", share.getValue( "StartTime" ).stringValue() );
	}

	/** MilestoneMatrix: a milestone name goes on to the next column, on a stored matrix only. */
	@Test
	void milestoneNameGoesToNextColumn() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show MilestoneMatrix:VMM1" );
		launcher.step( "set StandardMSF1=Kickoff" );
		// Confirming the first milestone field copies its name into StandardMSP2 of the next
		// column.
		launcher.step( "press OnConfirmMS1" );
		assertEquals( "Kickoff", last( app ).getDocument().stringValue( "StandardMSP2" ) );

		launcher.step( "show MilestoneMatrix:VMM1" );
		View view = last( app );
		// On a new, unsaved matrix the same confirm does nothing, so StandardMSP2 stays null.
		view.setDocument( app.create( "MilestoneMatrix" ) );
		launcher.step( "set StandardMSF1=Review" );
		launcher.step( "press OnConfirmMS1" );
		assertTrue( view.getDocument().getValue( "StandardMSP2" ).isNull() );
	}

	/** ForeignPayment: the receipt is the invoice's total, dated now; without invoice 0. */
	@Test
	void receiptIsTheInvoiceTotal() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ForeignPayment:VFP1" );
		launcher.step( "press OnConfirm_Receipt" );
		// Without an invoice, the confirm sets Receipt to 0.
		assertEquals( 0.0, last( app ).getDocument().doubleValue( "Receipt" ) );
		launcher.step( "set Invoice=ForeignInvoice:VFI1" );
		launcher.step( "press OnConfirm_Receipt" );
		Document payment = last( app ).getDocument();
		// With the invoice set, Receipt becomes the invoice total and Date gets a timestamp to the
		// minute.
		assertEquals( 1190.0, payment.doubleValue( "Receipt" ) );
		assertEquals( "2026-03-16 09:00", payment.getValue( "Date" ).stringValue() );
	}

	/** TeamAssignment (mended: the handler was named confirm_Employee, which no command reaches). */
	@Test
	void chosenEmployeeSetsCapacity() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show TeamAssignment:VTA1" );
		launcher.step( "set Employee=Employee:VE1" );
		// Capacity follows the chosen employee on each set, so a second choice overwrites the
		// first.
		assertEquals( 50.0, last( app ).getDocument().doubleValue( "Capacity" ) );
		launcher.step( "set Employee=Employee:E1" );
		assertEquals( 100.0, last( app ).getDocument().doubleValue( "Capacity" ) );
	}

	/** TimeEntry: the unit's members join the users; the jobs of the project when it is confirmed and on every view event (mended: AfterToolbarAction). */
	@Test
	void meetingTakesUnitMembersAndProjectJobs() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show TimeEntry:VTE1" );
		launcher.step( "set Unit=Unit:VU1" );
		// Users then lists the unit's members as links, joined with a comma and a space.
		assertEquals( "Employee:E1, Employee:KE3", last( app ).getDocument().getValue( "Users" ).stringValue() );

		launcher.step( "set Project=Project:KP2" );
		// Confirming project KP2 leaves FilterJobs empty.
		assertTrue( last( app ).getDocument().getValue( "FilterJobs" ).isNull() );
		// Project is set on the document directly, without a confirm, so only the
		// AfterToolbarAction press can fill FilterJobs with KP1's jobs here.
		last( app ).getDocument().setValue( "Project", new com.infodesire.v20.document.DocumentLink( "Project:KP1" ) );
		launcher.step( "press AfterToolbarAction" );
		assertEquals( "Job:KJ1, Job:KJ2", last( app ).getDocument().getValue( "FilterJobs" ).stringValue() );
	}
}

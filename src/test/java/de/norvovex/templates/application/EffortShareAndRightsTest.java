/*
 * Checks effort shares, their details and the rights that documents take from their project, using
 * Launcher steps on a fresh application in each test. Outcomes are read from the stored documents,
 * from AccessManager.getRights on them and from the transcript. Refused saves and checkValidity
 * calls leave their messages in that transcript. A refused save keeps the document in progress, so
 * the steps after it correct fields and save that same document again.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/** Effort shares and their details, and the documents that take the rights of their project. */
class EffortShareAndRightsTest {

	/** A new effort share covers its chart period (last month); one overlapping another of the project is refused. */
	@Test
	void effortShareCoversItsPeriodWithoutOverlap() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create EffortShare" );
		launcher.step( "field EffortShare=TES2" );
		launcher.step( "field Project=Project:KP1" );
		// TES1 already covers the period on KP1, so this first save is refused with the overlap
		// message.
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "StartTime: The time span of this effort share overlaps partially with another document previously created: 'EffortShare TES1'" ), transcript( app ) );
		// The same unsaved TES2 is moved to KP2, where the overlap check lets the save through.
		launcher.step( "field Project=Project:KP2" );
		launcher.step( "save" );
		Document share = doc( app, "EffortShare:TES2" );
		// Start and end were never set, so the listener fills in the whole previous month, from
		// its first day to its last.
		assertEquals( "2026-02-01", share.getValue( "StartTime" ).toString() );
		assertEquals( "2026-02-28", share.getValue( "EndTime" ).toString() );
		// No step sets the employee, so it is preset as well.
		assertEquals( "Employee:E1", share.getValue( "Employee" ).toString() );
	}

	/** A detail takes the share's project and the unit's cost center, and gets the project's rights. */
	@Test
	void detailTakesProjectCostCenterAndRights() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create EffortShareDetail" );
		launcher.step( "field EffortShareDetail=TED2" );
		// These are change steps rather than field steps so that the listeners run: the share
		// supplies the project, and the unit supplies the cost center 4100.
		launcher.step( "change EffortShare=EffortShare:TES1" );
		launcher.step( "change Unit=Unit:TU1" );
		launcher.step( "field Amount=300" );
		launcher.step( "save" );
		Document detail = doc( app, "EffortShareDetail:TED2" );
		assertEquals( "Project:KP1", detail.getValue( "Project" ).toString() );
		assertEquals( "4100", detail.getValue( "CostCenter" ).toString() );
		// Non-null relatives show that the project's rights were copied onto the detail.
		assertNotNull( AccessManager.getRights( detail, false ).getRelatives() );
	}

	/** Documents of a project get its rights before they are stored. */
	@Test
	void projectDocumentsGetTheProjectsRights() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Each row holds a document type and the link that ties it to a project, and JobPlanning
		// reaches its project through the job.
		String[][] cases = { { "JobPlanning", "Job=Job:KJ1" }, { "FinalCustomerAndUserCustomer", "Project=Project:KP1" },
			{ "CreditNoteHeader", "Project=Project:KP1" }, { "InvoiceRecipient", "Project=Project:KP2" }, { "ItemSheet", "Project=Project:KP1" } };
		for ( String[] c : cases ) {
			launcher.step( "create " + c[ 0 ] );
			// CreditNoteHeader names its key field Credit while the other types use their type
			// name, and every document is named R1 so that it can be fetched as type plus ":R1".
			launcher.step( "field " + ( c[ 0 ].equals( "CreditNoteHeader" ) ? "Credit" : c[ 0 ] ) + "=R1" );
			launcher.step( "field " + c[ 1 ] );
			launcher.step( "save" );
			IndividualAccessRights rights = AccessManager.getRights( doc( app, c[ 0 ] + ":R1" ), false );
			assertNotNull( rights, c[ 0 ] );
			// The asserts run inside the loop with the type as their message, so a missing right
			// points to the type that lacks it.
			assertNotNull( rights.getRelatives(), c[ 0 ] );
		}
	}

	/** A changed share recomputes its details' amounts; a new detail is preset, takes its percentage of the amount and is warned when the details exceed it. */
	@Test
	void detailAmountsFollowTheShare() throws Exception {
		// The extra template line gives EffortShare an Amount field of type MONEY, and the detail
		// amounts are derived from that field.
		Application app = start( "template EffortShare\n  Amount MONEY\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change EffortShare:TES1 Amount=1000" );
		launcher.step( "save" );
		// TED1 holds half of the share, so an amount of 1000 gives it 500.
		assertEquals( 500, doc( app, "EffortShareDetail:TED1" ).doubleValue( "Amount" ), 1e-9 );
		launcher.step( "create EffortShareDetail" );
		launcher.step( "field EffortShareDetail=TED3" );
		launcher.step( "change EffortShare=EffortShare:TES1" );
		// 60 percent on top of TED1's 50 percent makes 110 percent of 1000, that is 1100, which is
		// why the check reports 100.00 over budget.
		launcher.step( "field Percentage=60" );
		launcher.step( "change CostCenter=4100" );
		// checkValidity reports the warning on the open document without saving it, so the save
		// that follows still goes through.
		launcher.step( "call com.infodesire.v20.application.Application.checkValidity current" );
		assertTrue( transcript( app ).contains( "Amount: Sum of efforts exceeds budget by 100.00" ), transcript( app ) );
		launcher.step( "save" );
		Document detail = doc( app, "EffortShareDetail:TED3" );
		// The new detail's amount is 60 percent of 1000.
		assertEquals( 600, detail.doubleValue( "Amount" ), 1e-9 );
		assertEquals( "Employee:E1", detail.getValue( "Employee" ).toString() );
		assertEquals( "2026-03-16 09:00", detail.getValue( "DefinitionDate" ).toString() );
		// the new detail is one of the share's details now
		launcher.step( "change EffortShare:TES1 Amount=2000" );
		launcher.step( "save" );
		// The amount 2000 now also recomputes TED3, giving 60 percent, or 1200, which proves the
		// new detail was added to the share's details.
		assertEquals( 1200, doc( app, "EffortShareDetail:TED3" ).doubleValue( "Amount" ), 1e-9 );
	}

	/** Locking a share with a new Amount still recalculates its details. */
	@Test
	void lockingWithANewAmountRecalculatesTheDetails() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change EffortShare:TES1 Amount=2000" );
		launcher.step( "change EffortState=Locked" );
		launcher.step( "save" );
		// TED1 gets 50 percent of the new 2000, even though the same save also locks the share.
		assertEquals( 1000, doc( app, "EffortShareDetail:TED1" ).doubleValue( "Amount" ), 1e-9 );
	}

	/** A share elsewhere in the project hierarchy is warned of, a period short of a month is refused; a stored share moved to another project gets its rights. */
	@Test
	void effortShareHierarchyMonthAndRights() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create EffortShare" );
		launcher.step( "field EffortShare=TES2" );
		launcher.step( "field Project=Project:KP2" );
		// A new share on KP2 while TES1 sits on KP1 in the same hierarchy only draws a warning, as
		// the last message, and the document stays open.
		launcher.step( "call com.infodesire.v20.application.Application.checkValidity current" );
		assertTrue( transcript( app ).endsWith( "Project: There are already other effort documents in the project hierarchy: <br><i>EffortShare TES1</i>" ), transcript( app ) );
		// An end date short of the month's last day makes the save that follows fail.
		launcher.step( "field EndTime=2026-02-20" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "EndTime: Only a complete month can be selected as effort interval" ), transcript( app ) );
		// Before the move, TES1 carries no individual rights at all.
		assertNull( AccessManager.getRights( doc( app, "EffortShare:TES1" ), false ) );
		// A change step without a save is enough: moving the stored share to KP2 gives it that
		// project's rights at once.
		launcher.step( "change EffortShare:TES1 Project=Project:KP2" );
		assertNotNull( AccessManager.getRights( doc( app, "EffortShare:TES1" ), false ).getRelatives() );
	}
}

/*
 * Tests the project area's business objects by starting a fresh application from the shared DATA
 * script for each test, so no change carries over between tests. Each test then drives that
 * application in one of two ways: through launcher script steps passed to run, or by calling the
 * classes directly on documents fetched with doc. Results are read back from the documents, or
 * from the transcript, where each call step leaves a "name: result" line. The users and user
 * helpers resolve groups and logins through the access manager for the unit tests, and the last
 * test needs no application at all.
 */
package de.norvovex.project;

import static de.norvovex.project.InvoicingTest.DATA;
import static de.norvovex.project.InvoicingTest.doc;
import static de.norvovex.project.InvoicingTest.run;
import static de.norvovex.project.InvoicingTest.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.access.Group;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.scripting.bsh.ContextParameters;

/** The jobs of the project area's business objects, run from the launcher on example/project.data. */
class ProjectObjectsTest {

	/** The job: a job number or process number another job uses is numbered anew; a free one stays. */
	@Test
	void renumbersATakenJobNumber() throws Exception {
		Application app = Launcher.start( DATA );
		// The steps give PJJ2 the number and process number 1 and run both checks on the current
		// document before saving; since another job already holds 1, both fields end up at 2.
		run( app, "change Job:PJJ2 Number=1", "field ProcessNumber=1", "new de.norvovex.project.JobNumberChecker",
				"call de.norvovex.project.JobNumberChecker.checkJobNumber current",
				"call de.norvovex.project.JobNumberChecker.checkProcessNumber current", "save" );
		assertEquals( 2, doc( app, "Job:PJJ2" ).intValue( "Number" ) );
		assertEquals( 2, doc( app, "Job:PJJ2" ).intValue( "ProcessNumber" ) );

		// with the numbers cached for the transaction, a free number stays
		Document job = doc( app, "Job:PJJ1" );
		job.setValue( "Number", 7 );
		// Passing true asks for the checker that keeps the numbers cached for the transaction, and
		// the last assert shows a second call hands back the same instance.
		JobNumberChecker checker = JobNumberChecker.getInstance( app, true );
		checker.checkJobNumber( job );
		assertEquals( 7, job.intValue( "Number" ) );
		// Order matters: after the save above, 2 belongs to PJJ2, so asking for 2 moves this job
		// on to 3, while the free 7 was left alone.
		job.setValue( "Number", 2 );
		checker.checkJobNumber( job );
		assertEquals( 3, job.intValue( "Number" ) );
		assertSame( checker, JobNumberChecker.getInstance( app, true ) );
	}

	/**
	 * Returns null when no group of that name exists, which lets the removal asserts tell a
	 * deleted group from an empty one.
	 */
	private static Set<Integer> users( Application app, String group ) {
		Group g = app.getAccessManager().getGroupByName( app.getClientId(), group );
		return g == null ? null : g.getUsers();
	}

	private static Integer user( Application app, String login ) {
		return app.getAccessManager().getUserByName( app.getClientId(), login ).getId();
	}

	/** The job: the top unit goes down the hierarchy, and the unit's manager and member groups are made and removed. */
	@Test
	void keepsTheUnitHierarchyAndGroups() throws Exception {
		Application app = Launcher.start( DATA );
		// changeHierarchy on PJU2 carries PJU1 down as TopUnit to PJU2 and its sub unit PJU3, then
		// createRights builds the groups named after the unit key with the suffixes _UnitManager
		// and _UnitMember.
		run( app, "call de.norvovex.project.Unit.changeHierarchy Unit:PJU2",
				"call de.norvovex.project.Unit.createRights Unit:PJU1",
				"call de.norvovex.project.Unit.createRights Unit:PJU2" );
		assertEquals( "Unit:PJU1", doc( app, "Unit:PJU2" ).documentLinkValue( "TopUnit" ).toString() );
		assertEquals( "Unit:PJU1", doc( app, "Unit:PJU3" ).documentLinkValue( "TopUnit" ).toString() );
		Integer hoffmann = user( app, "PJE1" );
		Integer keller = user( app, "PJE2" );
		// PJU2's managers: Keller, and PJU1's manager Hoffmann; its members: Hoffmann and its managers
		assertEquals( Set.of( hoffmann ), users( app, "PJU1_UnitManager" ) );
		// A sub unit's manager group holds its own manager plus the parent unit's manager, and its
		// member group holds its members plus its managers.
		assertEquals( Set.of( keller, hoffmann ), users( app, "PJU2_UnitManager" ) );
		assertEquals( Set.of( keller, hoffmann ), users( app, "PJU2_UnitMember" ) );

		// Removing PJU2's groups deletes both of its groups and leaves the parent unit's manager
		// group as it was.
		run( app, "call de.norvovex.project.Unit.removeRightsGroups Unit:PJU2" );
		assertNull( users( app, "PJU2_UnitManager" ) );
		assertNull( users( app, "PJU2_UnitMember" ) );
		assertEquals( Set.of( hoffmann ), users( app, "PJU1_UnitManager" ) );
	}

	/** An employee who leaves the unit loses it; one who moves between managers and members keeps it and is saved. */
	@Test
	void movesTheUnitOnItsEmployees() throws Exception {
		Application app = Launcher.start( DATA );
		Document unit = doc( app, "Unit:PJU2" );
		// A second fetch of the same unit supplies the new values, while unit keeps supplying the
		// old ones.
		Document changed = doc( app, "Unit:PJU2" );
		changed.setValue( "UnitManagers", unit.getValue( "UnitMembers" ) );
		changed.setValue( "UnitMembers", new com.infodesire.v20.document.Value( (byte) 7 ) );
		// The arguments come in this order: old managers, new managers, old members, new members,
		// and the link of the unit being moved.
		Unit.updateEmployees( app, unit.collectionValue( "UnitManagers" ), changed.collectionValue( "UnitManagers" ),
				unit.collectionValue( "UnitMembers" ), changed.collectionValue( "UnitMembers" ), unit.createDocumentLink() );
		// Keller (PJE2) was the manager and is gone; Hoffmann (PJE1) moved from member to manager
		assertEquals( 0, doc( app, "Employee:PJE2" ).collectionValue( "Unit" ).size() );
		assertEquals( 1, doc( app, "Employee:PJE1" ).collectionValue( "Unit" ).size() );
		assertTrue( transcript( app ).contains( "saved: Employee PJE1" ) );
	}

	/** The job: the actions of an offer are checked off; other actions stay as they are. */
	@Test
	void checksTheActionsOfAnOffer() throws Exception {
		Application app = Launcher.start( DATA );
		// Only the actions tied to offer PJO1 are checked off, which is why PJA1 becomes checked
		// and PJA2 keeps its state.
		run( app, "call de.norvovex.project.Action.removeOfferOrConfirmationReferences OfferHeader:PJO1" );
		assertTrue( doc( app, "Action:PJA1" ).booleanValue( "Checked" ) );
		assertFalse( doc( app, "Action:PJA2" ).booleanValue( "Checked" ) );
	}

	/** The job: a milestone is valid with a free number, a date in the project's period and a percentage sum up to 100. */
	@Test
	void validatesAMilestone() throws Exception {
		Application app = Launcher.start( DATA );
		// As loaded, PJM2 passes, and the transcript ends with the result of the valid call.
		run( app, "new de.norvovex.project.Milestone Milestone:PJM2", "call de.norvovex.project.Milestone.valid" );
		assertTrue( transcript( app ).endsWith( "valid: true" ) );

		Document milestone = doc( app, "Milestone:PJM2" );
		milestone.setValue( "Number", 1 );
		milestone.setValue( "Date", com.infodesire.v20.document.Value.parse( "2027-01-15", com.infodesire.v20.document.Value.DATE ) );
		milestone.setValue( "Percentage", 50.0 );
		// valid reports false and leaves one message per failing check in the document's validity,
		// keyed by field.
		assertFalse( new Milestone( milestone ).valid() );
		// the number is taken, the date lies after the project's end, and 60 + 50 % pass 100
		assertEquals( Set.of( "Number", "", "Percentage" ), milestone.getValidity().getMessages().keySet() );
	}

	/** Slip mended: a past milestone without a validity got its error in a validity that was dropped. */
	@Test
	void keepsThePastDateError() throws Exception {
		Application app = Launcher.start( DATA );
		Document milestone = doc( app, "Milestone:PJM2" );
		// A null validity makes the check create one on the document itself; PJM2's date lies in
		// the past, so the message must show up there.
		new Milestone( milestone ).checkMilestonePast( null );
		assertEquals( "Date of milestone cannot be in the past", milestone.getValidity().getMessage( "Date" ) );
		Document future = doc( app, "Milestone:PJM1" );
		// PJM1's date is not past, so no validity is created and getValidity stays null.
		new Milestone( future ).checkMilestonePast( null );
		assertNull( future.getValidity() );
	}

	/** Closing takes the date of the last deadline when it was reported on its own date; moving shifts the date and saves. */
	@Test
	void closesAndMovesAMilestone() throws Exception {
		// PJD1 was reported on 2026-03-03, one day after its milestone date, while PJD2 was
		// reported on its own date, 2026-03-09.
		Application app = Launcher.start( DATA + """
			doc Deadline
			  Deadline = PJD1
			  MilestoneDate = 2026-03-02
			  ReportDate = 2026-03-03
			doc Deadline
			  Deadline = PJD2
			  MilestoneDate = 2026-03-09
			  ReportDate = 2026-03-09
			""" );
		run( app, "change Milestone:PJM2 Deadlines=Deadline:PJD1, Deadline:PJD2", "new de.norvovex.project.Milestone current",
				"call de.norvovex.project.Milestone.close", "save" );
		// Closing takes the last deadline, PJD2, which was reported on its own date, so ClosedDate
		// becomes 2026-03-09.
		assertEquals( "2026-03-09", doc( app, "Milestone:PJM2" ).getValue( "ClosedDate" ).toString() );
		// 5 is Calendar.DATE
		run( app, "new de.norvovex.project.Milestone Milestone:PJM1", "call de.norvovex.project.Milestone.move 5 7" );
		// Moving PJM1 by 7 days lands on 2026-05-11, so its stored date was 2026-05-04, and the
		// call also saves it.
		assertEquals( "2026-05-11", doc( app, "Milestone:PJM1" ).getValue( "Date" ).toString() );
	}

	/** The job: the positions give the total, VAT the net amount, and the periods the overall total. */
	@Test
	void calculatesThePeriodicCost() throws Exception {
		Application app = Launcher.start( DATA );
		// Once the period is set, valid sums the positions to AmountTotal 119 and takes 19 % VAT
		// off to get Amount 100 (119 / 1.19); Total 357 is 3 × 119, one amount for each of three
		// periods.
		run( app, "change PeriodicCost:PJPC1 Period=Monthly", "new de.norvovex.project.PeriodicCost current",
				"call de.norvovex.project.PeriodicCost.valid", "save" );
		Document cost = doc( app, "PeriodicCost:PJPC1" );
		assertEquals( 119.0, cost.doubleValue( "AmountTotal" ) );
		assertEquals( 100.0, cost.doubleValue( "Amount" ) );
		assertEquals( 357.0, cost.doubleValue( "Total" ) );
	}

	/** Dates in the wrong order, and a net amount that does not fit the total, are errors. */
	@Test
	void refusesWrongDatesAndAmounts() throws Exception {
		Application app = Launcher.start( DATA );
		Document cost = doc( app, "PeriodicCost:PJPC1" );
		// With status Included, a net of 100 would need a total of 119, so 120 fails on Amount,
		// and an end date in 2025 before the begin fails on DateEnd.
		cost.setValue( "Status", "Included" );
		cost.setValue( "Amount", 100.0 );
		cost.setValue( "AmountTotal", 120.0 );
		cost.setValue( "DateEnd", com.infodesire.v20.document.Value.parse( "2025-12-01", com.infodesire.v20.document.Value.DATE ) );
		assertFalse( new PeriodicCost( cost ).valid() );
		assertEquals( Set.of( "Amount", "DateEnd" ), cost.getValidity().getMessages().keySet() );
	}

	/** The job: a line taken from an item shows the item's description in the project's language. */
	@Test
	void takesTheItemDescription() throws Exception {
		Application app = Launcher.start( DATA );
		// The ContextParameters are built on the invoice line, useItemDescription stores its
		// result in them, and getResultValue reads that result back; the project's default
		// language gives the English text.
		run( app, "new com.infodesire.v20.scripting.bsh.ContextParameters InvoiceLine:9804",
				"call de.norvovex.project.Item.useItemDescription parameters",
				"call com.infodesire.v20.scripting.bsh.ContextParameters.getResultValue" );
		assertTrue( transcript( app ).endsWith( "getResultValue: Maintenance contract" ) );

		Document line = doc( app, "InvoiceLine:9804" );
		Document project = doc( app, "Project:PJP1" );
		// The project is saved before the new parameters are built, so the lookup sees German as
		// the project's language.
		project.setValue( "Language", "German" );
		project.save( true );
		ContextParameters parameters = new ContextParameters( line );
		Item.useItemDescription( parameters );
		assertEquals( "Wartungsvertrag", parameters.getResultValue().stringValue() );
		// without a source the line's own description is taken
		line.setValue( "Source", new com.infodesire.v20.document.Value( (byte) 8 ) );
		parameters = new ContextParameters( line );
		Item.useItemDescription( parameters );
		assertEquals( "Service", parameters.getResultValue().stringValue() );
	}

	/** The job: the weekly capacity of an employee from the estimates of his jobs and his contract. */
	@Test
	void figuresTheWeeklyCapacity() throws Exception {
		Application app = Launcher.start( DATA );
		// The period runs from 2026-03-02 to 2026-03-29, four weeks, so each list holds four
		// weekly values.
		run( app, "new de.norvovex.project.PeriodicEmployeeCapacity Employee:PJE1 2026-03-02 2026-03-29 3 1 null null false",
				"call de.norvovex.project.PeriodicEmployeeCapacity.getTotalCapacity PERCENT",
				"call de.norvovex.project.PeriodicEmployeeCapacity.getCapacity Project:PJP1 false HOURS",
				"call de.norvovex.project.PeriodicEmployeeCapacity.getCapacity Project:PJP1 true HOURS",
				"call de.norvovex.project.PeriodicEmployeeCapacity.getAvailableCapacity PERSON_DAYS" );
		// PJJ1: 40 hours in the weeks of 2 and 9 March; PJJ2 (sub project PJP2): 20 hours in the next two
		String t = transcript( app );
		// These figures fit 40 contract hours a week: 20 job hours give 0.5 in the first two
		// weeks, and 10 give 0.25 in the last two.
		assertTrue( t.contains( "getTotalCapacity: [0.5, 0.5, 0.25, 0.25]" ) );
		// With false, jobs of sub projects are left out, so PJJ2 under PJP2 adds nothing; with
		// true, its 10 hours a week appear in weeks 3 and 4.
		assertTrue( t.contains( "getCapacity: [20.0, 20.0, 0.0, 0.0]" ) );
		assertTrue( t.contains( "getCapacity: [20.0, 20.0, 10.0, 10.0]" ) );
		assertTrue( t.contains( "getAvailableCapacity: [5.0, 5.0, 5.0, 5.0]" ) );
	}

	/** An absence of Mode 0 takes its own hours from the day: 4 of the 2 March's 8 hours, so PJJ1's 40 hours weigh 36 to 40 over the two weeks. */
	@Test
	void hourAbsenceTakesItsHours() throws Exception {
		// The added template and record give PJE1 a 4-hour absence with Mode 0 on 2 March.
		Application app = Launcher.start( DATA + "template WorkingTime\n  Employee DOCUMENT_LINK\n  Date DATE\n  Presence STRING\n  Duration FLOAT\n  Mode INTEGER\n"
				+ "doc WorkingTime\n  Employee = Employee:PJE1\n  Date = 2026-03-02\n  Presence = Holyday\n  Duration = 4\n  Mode = 0\n" );
		run( app, "new de.norvovex.project.PeriodicEmployeeCapacity Employee:PJE1 2026-03-02 2026-03-29 3 1 null null false",
				"call de.norvovex.project.PeriodicEmployeeCapacity.getCapacity Project:PJP1 false HOURS" );
		// Week one keeps 40 − 4 = 36 hours against 40 in week two, so PJJ1's 40 hours split 36:40,
		// that is 40 × 36 / 76 = 18.947… and 40 × 40 / 76 = 21.052….
		assertTrue( transcript( app ).contains( "getCapacity: [18.94736842105263, 21.052631578947366, 0.0, 0.0]" ) );
	}

	/** Slip mended: a process has a project exactly when its Project is set. */
	@Test
	void tellsWhetherAProcessHasAProject() throws Exception {
		Application app = Launcher.start( DATA );
		// PJPRC1 has Project set and PJPRC2 does not, which covers both answers.
		run( app, "new de.norvovex.project.Process Process:PJPRC1", "call de.norvovex.project.Process.hasProject" );
		assertTrue( transcript( app ).endsWith( "hasProject: true" ) );
		assertFalse( new Process( doc( app, "Process:PJPRC2" ) ).hasProject() );
	}

	/** Slip mended: a deserialized entitlement type is the same constant, not its opposite. */
	@Test
	void keepsTheEntitlementTypeThroughSerialization() throws Exception {
		for ( VacationEntitlementType type : VacationEntitlementType.all() ) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new ObjectOutputStream( bytes ).writeObject( type );
			Object back = new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ).readObject();
			// assertSame checks identity, not equality, so reading a constant back must give the
			// very same object.
			assertSame( type, back );
		}
	}
}

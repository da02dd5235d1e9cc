/*
 * Runs the timed-action plugins through the Launcher step "timed TimedAction:name" against the
 * kernel and modules example data. It checks the mails written to the transcript, the fields set
 * on documents, and which documents get saved. Each test starts a fresh Application. A run's
 * settings are changed beforehand by editing the AdditionalInformation, config or workflow
 * documents the action reads, then saving. To see only what one run did, a test takes the
 * transcript size before the run and reads the sublist after it.
 */
package de.norvovex.timedAction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

/**
 * The timed-action plugins, each run by the host from its TimedAction document (getSources, then
 * performAction for each source), with the mails it collects.
 */
class TimedActionPluginsTest {

	static Application start( String extra ) throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data\n" + extra );
	}

	static String transcript( Application app ) {
		return String.join( "\n", app.getTranscript() );
	}

	static long mails( Application app ) {
		// Counts transcript entries, not lines of text. A mail whose text contains a newline, like
		// the birthday reminder, is still one entry.
		return app.getTranscript().stream().filter( l -> l.startsWith( "mail: " ) ).count();
	}

	/** Berger (unit Planning) has his birthday in 3 days: the recipient Miller gets a reminder. */
	@Test
	void birthdayReminderMailsTheRecipients() throws Exception {
		Application app = start( "" );
		new Launcher( app ).step( "timed TimedAction:Birthdays" );
		// One entry holds recipient, subject and text, and the text runs across a newline.
		assertTrue( transcript( app ).contains( "mail: internal to Miller; subject: Reminder Birthday; text: Employee Berger\n3 days till Jonas Berger's Birthday" ), transcript( app ) );
		assertEquals( 1, mails( app ) );
	}

	/** No reminder for another day offset, nor for employees of other units. */
	@Test
	void birthdayReminderOnlyForTheDayAndUnits() throws Exception {
		Application app = start( "" );
		Launcher launcher = new Launcher( app );
		// With the day offset in Number01 set to 2, the birthday three days ahead no longer
		// matches.
		launcher.step( "change AdditionalInformation:Birthday Number01=2" );
		launcher.step( "save" );
		launcher.step( "timed TimedAction:Birthdays" );
		launcher.step( "change AdditionalInformation:Birthday Number01=3" );
		// The offset is back at 3, but Collection02 now names another unit, so the employee is
		// skipped. Neither run may produce a mail.
		launcher.step( "field Collection02=Sales" );
		launcher.step( "save" );
		launcher.step( "timed TimedAction:Birthdays" );
		assertEquals( 0, mails( app ), transcript( app ) );
	}

	/** The cost center comes from the employee's valid contract. */
	@Test
	void costCenterFromTheValidContract() throws Exception {
		Application app = start( "" );
		new Launcher( app ).step( "timed TimedAction:CostCenters" );
		assertEquals( "4711", app.getDocument( new DocumentLink( "Employee:ME1" ) ).stringValue( "CostCenter" ) );
		assertEquals( 0, mails( app ) );
	}

	/** The open projects are recalculated, the closed ones left alone. */
	@Test
	void recalculatesTheOpenProjects() throws Exception {
		Application app = start( "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change ProjectWorkflowConfig:1 ClosedStates=closed" );
		launcher.step( "save" );
		// With "closed" listed in ClosedStates, setting MP1's Active to it makes MP1 a closed
		// project.
		launcher.step( "change Project:MP1 Active=closed" );
		launcher.step( "save" );
		// Marks where this run's lines begin, since the setup saves above also wrote to the
		// transcript.
		int before = app.getTranscript().size();
		launcher.step( "timed TimedAction:Recalculate" );
		String run = String.join( "\n", app.getTranscript().subList( before, app.getTranscript().size() ) );
		assertTrue( run.contains( "saved: Project KP1" ), run );
		assertFalse( run.contains( "saved: Project MP1" ), run );
		// The run ends by logging the action that was performed.
		assertTrue( run.contains( "(Recalculate projects) performed on" ), run );
	}

	/** The unit valid today is copied to the top project; an unchanged project is not saved again. */
	@Test
	void refreshesTheProjectUnit() throws Exception {
		Application app = start( "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "timed TimedAction:Units" );
		Document project = app.getDocument( new DocumentLink( "Project:MP1" ) );
		assertEquals( "Planning", project.stringValue( "Unit" ) );
		assertTrue( project.booleanValue( "IncludeInILV" ) );
		int before = app.getTranscript().size();
		// The second run finds the unit already set, so MP1 must not appear as saved again.
		launcher.step( "timed TimedAction:Units" );
		assertFalse( String.join( "\n", app.getTranscript().subList( before, app.getTranscript().size() ) ).contains( "saved: Project MP1" ) );
	}

	/** The external cost (2 h at 100) exceeds its limit of 50: the recipients get the limit mail, with the action's message and the checked projects. */
	@Test
	void projectsDeltaMailsWhenALimitIsExceeded() throws Exception {
		Application app = start( "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change Config:1 Currency=Currency:MEUR" );
		launcher.step( "save" );
		launcher.step( "timed TimedAction:Delta" );
		String text = transcript( app );
		assertTrue( text.contains( "mail: internal to Miller; subject: Projects Current Time Exceeded" ), text );
		// The action's message is followed directly by the checked project line, with no separator
		// between them.
		assertTrue( text.contains( "Please check the budget.Checked Project: Clinic extension<br><br>" ), text );
		assertTrue( text.contains( "Currently tracked Time: 2:00 h" ), text );
		// 2 h at 100 gives 200.00, above the limit of 50.
		assertTrue( text.contains( "Current external Cost: 200.00 EUR" ), text );
	}

	/** Within every limit no mail goes out. */
	@Test
	void projectsDeltaSilentWithinTheLimits() throws Exception {
		Application app = start( "" );
		Launcher launcher = new Launcher( app );
		// Raising Number04 to 500 puts the 200.00 external cost within it. No mail then follows,
		// so this was the only limit exceeded.
		launcher.step( "change AdditionalInformation:Delta Number04=500" );
		launcher.step( "save" );
		launcher.step( "timed TimedAction:Delta" );
		assertEquals( 0, mails( app ), transcript( app ) );
	}

	/** Without a period name the limits are checked from DateTime01 to DateTime02. */
	@Test
	void projectsDeltaBetweenTheDatesWithoutPeriodName() throws Exception {
		Application app = start( "" );
		Launcher launcher = new Launcher( app );
		// Clearing Text01, the period name, makes the action use the DateTime01 to DateTime02
		// range, which spans a whole year here.
		launcher.step( "change AdditionalInformation:Delta Text01=" );
		launcher.step( "field DateTime01=2026-01-01" );
		launcher.step( "field DateTime02=2026-12-31" );
		launcher.step( "save" );
		launcher.step( "timed TimedAction:Delta" );
		assertEquals( 1, mails( app ), transcript( app ) );
	}
}

/*
 * Exercises the project manager change dialog for project KP1 of the kernel example data. The open
 * helper shows the project, creates the dialog on it and shows that dialog; tests then set
 * ProjectManagerNew and press Apply or Cancel. Results are read back from the stored project,
 * subproject and milestone documents, and from the candidate collections the dialog keeps per
 * project. The application transcript is also checked, since it records mails, saves and closed
 * views as text lines. The mail test calls sendMail directly, without the dialog.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.host.Launcher;

class ProjectManagerChangeUtilTest {

	/**
	 * The dialog is created for the project shown just before it and is then shown itself. The
	 * launcher is returned so that callers can keep stepping in the same session.
	 */
	private static Launcher open( Application app ) throws Exception {
		Launcher launcher = new Launcher( app );
		launcher.step( "show Project:KP1" );
		launcher.step( "new de.norvovex.pmkernel.util.ProjectManagerChangeUtil Project:KP1" );
		launcher.step( "show" );
		return launcher;
	}

	/**
	 * Joins the document links of a value list with single spaces, in list order, so that a whole
	 * collection compares as one string. For example, two entries give "Employee:KE3
	 * Employee:KE2", and an empty list gives an empty string.
	 */
	private static String links( ValueList list ) {
		StringBuilder text = new StringBuilder();
		for ( int i = 0; i < list.size(); i++ )
			text.append( i > 0 ? " " : "" ).append( list.get( i ).documentLinkValue() );
		return text.toString();
	}

	/** The job: the new manager replaces the old one on the project and its subprojects, takes over the deliverables milestones and gets a mail. */
	@Test
	void replacesTheManagerOnProjectAndSubprojects() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = open( app );
		launcher.step( "set ProjectManagerNew=Employee:KE3" );
		launcher.step( "press Apply" );

		// KP2 is checked too, because the change must also reach subprojects. Only milestone KM1
		// moves to the new manager, while KM2 keeps Employee:E1, so not every milestone is handed
		// over.
		assertEquals( "Employee:KE3", links( app.getDocument( new DocumentLink( "Project:KP1" ) ).collectionValue( "ProjectManagers" ) ) );
		assertEquals( "Employee:KE3", links( app.getDocument( new DocumentLink( "Project:KP2" ) ).collectionValue( "ProjectManagers" ) ) );
		assertEquals( "Employee:KE3", app.getDocument( new DocumentLink( "Milestone:KM1" ) ).documentLinkValue( "Employee" ).toString() );
		assertEquals( "Employee:E1", app.getDocument( new DocumentLink( "Milestone:KM2" ) ).documentLinkValue( "Employee" ).toString() );
		assertTrue( app.getTranscript().contains(
			"mail: to lea.adams@example.com; subject: Relaunch; text: They were assigned as project manager for project Relaunch" ) );
		assertTrue( app.getTranscript().contains( "view: closed ProjectManagerChangeUtil" ) );
	}

	/** The candidates are the employees that are no managers yet, sorted by SortInChangeDialogBy (Name). */
	@Test
	void offersTheOtherEmployeesSortedByName() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		open( app );
		// The collection names carry the project key as a suffix. KE3 comes before KE2 because of
		// the name sort, not the key order, and E1 is offered only as the old manager.
		assertEquals( "Employee:KE3 Employee:KE2", links( app.getCollectionManager().getCollection( "ProjectManagerNew_KP1" ) ) );
		assertEquals( "Employee:E1", links( app.getCollectionManager().getCollection( "ProjectManagerOld_KP1" ) ) );
	}

	/** Without a new manager (removal not allowed) the user is told so and nothing is saved; Cancel closes. */
	@Test
	void refusesRemovalWithoutReplacement() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = open( app );
		// The transcript size is taken first, so that only the lines written by the Apply press
		// are searched and not those from loading.
		int before = app.getTranscript().size();
		launcher.step( "press Apply" );
		String said = String.join( "\n", app.getTranscript().subList( before, app.getTranscript().size() ) );
		assertTrue( said.contains( "New manager has to be selected" ), said );
		// No save line may appear, and the project keeps E1 as its only manager.
		assertFalse( said.contains( "saved:" ), said );
		Document project = app.getDocument( new DocumentLink( "Project:KP1" ) );
		assertEquals( "Employee:E1", links( project.collectionValue( "ProjectManagers" ) ) );
		launcher.step( "press Cancel" );
		assertTrue( app.getTranscript().contains( "view: closed ProjectManagerChangeUtil" ) );
	}

	/** The group mail tells a team member of the project and its customer, if any; without an address the mail goes internal where the config allows it. */
	@Test
	void mailsTheGroupAndFallsBackToInternal() throws Exception {
		// KP9 is added with a name but no customer, so its mail later shows an empty customer.
		Application app = Launcher.start( "include example/kernel.data\ndoc Project\n  Project = KP9\n  Name = Internal\n" );
		Launcher launcher = new Launcher( app );
		// With ProjectTeam as the last argument, the member text is sent. It names the customer
		// and the project leader, and the leader reads null in this data.
		launcher.step( "call de.norvovex.pmkernel.util.ProjectManagerChangeUtil.sendMail Employee:KE3 Project:KP1 ProjectTeam" );
		assertTrue( app.getTranscript().contains( "mail: to lea.adams@example.com; subject: Relaunch; text: You were assigned as project member "
				+ "for project Relaunch. The customer of this project is Nordlicht GmbH. The project leader is null. "
				+ "Please adjust the project contents with the project leader" ), String.join( "\n", app.getTranscript() ) );
		launcher.step( "call de.norvovex.pmkernel.util.ProjectManagerChangeUtil.sendMail Employee:KE3 Project:KP9 ProjectTeam" );
		assertTrue( app.getTranscript().contains( "mail: to lea.adams@example.com; subject: Internal; text: You were assigned as project member "
				+ "for project Internal. The customer of this project is . The project leader is null. "
				+ "Please adjust the project contents with the project leader" ), String.join( "\n", app.getTranscript() ) );

		// The mail type is changed and saved before the call. This lets the mail to KE2, who has
		// no e-mail address, fall back to an internal mail after the notice.
		launcher.step( "change ProjectWorkflowConfig:1 MailTypeOnAssignmentProjectManager=INTERNAL_IF_EXTERNAL_NOT_POSSIBLE" );
		launcher.step( "save" );
		int before = app.getTranscript().size();
		launcher.step( "call de.norvovex.pmkernel.util.ProjectManagerChangeUtil.sendMail Employee:KE2 Project:KP1" );
		String said = String.join( "\n", app.getTranscript().subList( before, app.getTranscript().size() ) );
		assertTrue( said.contains( "No e-mail address for Zimmer" ), said );
		assertTrue( said.contains( "mail: internal to Zimmer; subject: Relaunch" ), said );
	}
}

/*
 * Opens the assign employees dialog for project KP1 through Launcher steps, switches its employee
 * choice to the project team, picks two employees and applies. The test then reads all Job
 * documents back and keeps those with a ProcessId. It checks that there is one job per process and
 * employee, that the dialog closed, and that the info message lists the new jobs.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

class AssignEmployeesDialogTest {

	/** The job: one saved job per process of the project and chosen employee, then a list of them. */
	@Test
	void createsOneJobPerProcessAndEmployee() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = new Launcher( app );
		// The project is shown before the dialog is made for it.
		launcher.step( "show Project:KP1" );
		launcher.step( "new de.norvovex.pmkernel.util.AssignEmployeesDialog Project:KP1" );
		launcher.step( "show" );
		View dialog = app.getShownViews().get( app.getShownViews().size() - 1 );
		// By default, the Employees field draws its choices from the query named Employees.
		assertEquals( "Employees", dialog.getDocument().getProperty( "Employees", "Query" ).stringValue() );

		launcher.step( "set AssignEmployeesOptions=Project Team" );
		// the choice switches from the query of all employees to the project team
		assertEquals( "ProjectTeam_KP1", dialog.getDocument().getProperty( "Employees", "Collection" ).stringValue() );
		// The team collection is named after the project key, and its first member is KE2.
		assertEquals( "Employee:KE2", app.getCollectionManager().getCollection( "ProjectTeam_KP1" ).get( 0 ).documentLinkValue().toString() );

		launcher.step( "set Employees=Employee:KE2, Employee:KE3" );
		launcher.step( "press Apply" );

		CollectionDocument jobs = app.performQuery( Query.create( false, "Job" ) );
		List<String> created = new ArrayList<String>();
		for ( Document job : jobs ) {
			// Jobs without a ProcessId come from the example data and are skipped.
			if ( job.getValue( "ProcessId" ).isNull() )
				continue;
			assertEquals( "Project:KP1", job.documentLinkValue( "Project" ).toString() );
			assertEquals( 0.0, job.doubleValue( "EstimatedTime" ) );
			created.add( job.stringValue( "ProcessId" ) + " " + job.documentLinkValue( "Occupation" ) + " "
				+ job.stringValue( "Description" ) + " " + job.documentLinkValue( "Employee" ) );
		}
		// The order runs by process first, then by employee: two processes times two employees
		// give four jobs.
		assertEquals( List.of( "1 Occupation:KDesign Concept Employee:KE2", "1 Occupation:KDesign Concept Employee:KE3",
			"2 Occupation:KDevelopment Build Employee:KE2", "2 Occupation:KDevelopment Build Employee:KE3" ), created );
		assertTrue( app.getTranscript().contains( "view: closed AssignEmployeesDialog" ) );
		String info = app.getTranscript().get( app.getTranscript().size() - 1 );
		// The info message lists the new jobs' descriptions, one per line, in creation order.
		assertTrue( info.startsWith( "info: Created documents: \nConcept\nConcept\nBuild\nBuild" ), info );
	}
}

/*
 * Checks that createInitialSolution creates a project's first solution only when the project has
 * none. KP1 is called twice and ends up with one Consulting solution at 100 percent. KP4 already
 * has its own Hosting solution linked, so the store ends with exactly two Solution documents.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

class SolutionUtilsTest {

	/** The job: a project without solutions gets one from its Category2 at 100 percent; one that has solutions (its own solution links it) gets none, so a second call adds nothing. */
	@Test
	void createsTheInitialSolutionOnlyWhenThereIsNone() throws Exception {
		Application app = Launcher.start( """
			include example/kernel.data
			doc Solution
			  Solution = Hosting
			  Project = Project:KP4
			  Percent = 100
			doc Project
			  Project = KP4
			  Name = Care
			  Category2 = Hosting
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show Project:KP1" );
		// The second call on KP1 must find the solution made by the first call and add nothing.
		launcher.step( "call de.norvovex.pmkernel.util.SolutionUtils.createInitialSolution Project:KP1" );
		launcher.step( "call de.norvovex.pmkernel.util.SolutionUtils.createInitialSolution Project:KP1" );
		launcher.step( "call de.norvovex.pmkernel.util.SolutionUtils.createInitialSolution Project:KP4" );

		CollectionDocument solutions = app.performQuery( Query.create( false, "Solution" ) );
		assertEquals( 2, solutions.getDocumentCount() );
		// Index 1 relies on the query returning the data's KP4 solution first and the created one
		// second.
		Document solution = solutions.getDocument( 1 );
		assertEquals( "Project:KP1", solution.documentLinkValue( "Project" ).toString() );
		assertEquals( "Consulting", solution.stringValue( "Solution" ) );
		assertEquals( 100.0, solution.doubleValue( "Percent" ) );
	}
}

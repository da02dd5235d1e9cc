/*
 * Exercises the consolidation result classes directly through Launcher steps. Each result is
 * created, fed one document per iterate call and then queried, while a shared DocumentPool
 * collects the captions the results register. Queries report through the transcript, so the run
 * helper returns the last line a step wrote. The project hierarchy needs finish after all iterate
 * calls and before its queries, while the job, process and caption results are queried right after
 * iterating.
 */
package de.norvovex.pmkernel.consolidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.host.Launcher;

/** The results the host's consolidation runs fill, one document at a time, and the captions they pool. */
class ConsolidationResultsTest {

	/**
	 * Package prefix of the result classes named in the steps.
	 */
	private static final String P = "de.norvovex.pmkernel.consolidation.";

	/**
	 * Adds three jobs to the kernel data. KJ4 and KJ5 share project KP1 and ProcessId 7, and KJ6
	 * has no project and ProcessId 8.
	 */
	private static final String JOBS = """
		include example/kernel.data
		doc Job
		  Job = KJ4
		  Project = Project:KP1
		  Description = Concept
		  ProcessId = 7
		doc Job
		  Job = KJ5
		  Project = Project:KP1
		  Description = Concept review
		  ProcessId = 7
		doc Job
		  Job = KJ6
		  Description = Loose
		  ProcessId = 8
		""";

	private static String last( Application app ) {
		return app.getTranscript().get( app.getTranscript().size() - 1 );
	}

	/**
	 * Returns the last transcript line only if the step wrote one, and an empty string otherwise;
	 * a step that writes several lines yields just its last.
	 */
	private static String run( Application app, Launcher launcher, String step ) throws Exception {
		int before = app.getTranscript().size();
		launcher.step( step );
		return app.getTranscript().size() > before ? last( app ) : "";
	}

	/** The project hierarchy: all descendants of a project, its own caption pooled, the top project looked up. */
	@Test
	void projectHierarchyGivesTheSubProjects() throws Exception {
		// TopProject is added to the Project template, and then KP4 is added under KP2 with KP1 as
		// its top project.
		Application app = Launcher.start( """
			include example/kernel.data
			template Project
			  TopProject DOCUMENT_LINK AllowedDocumentType=Project
			doc Project
			  Project = KP4
			  Name = Checkout
			  ParentProject = Project:KP2
			  TopProject = Project:KP1
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "new com.infodesire.v20.cache.DocumentPool" );
		// The result is built on the pool made by the step before, with English captions.
		launcher.step( "new " + P + "projectHierarchy.ResultPROHIR pool English" );
		for ( String project : new String[] { "KP1", "KP2", "KP3", "KP4" } ) {
			launcher.step( "call " + P + "projectHierarchy.ResultPROHIR.iterate Project:" + project + " false" );
		}
		launcher.step( "call " + P + "projectHierarchy.ResultPROHIR.finish" );
		launcher.step( "new de.norvovex.pmkernel.document.ProjectDocument Project:KP1" );
		String sub = run( app, launcher, "call " + P + "projectHierarchy.ResultPROHIR.getSubProjects Project:KP1 false false" );
		// Projects are counted by the occurrences of "Project " in the answer. Split gives one
		// part more than there are matches, so 3 parts mean 2 projects.
		assertEquals( 2, sub.split( "Project " ).length - 1, sub );
		assertTrue( sub.contains( "Project Relaunch, shop" ) && sub.contains( "Project Checkout" ), sub );
		// Setting the first flag gives one project more, 3; setting only the second gives 2, the
		// same as with neither.
		assertEquals( 3, run( app, launcher, "call " + P + "projectHierarchy.ResultPROHIR.getSubProjects Project:KP1 true false" )
				.split( "Project " ).length - 1 );
		assertEquals( 2, run( app, launcher, "call " + P + "projectHierarchy.ResultPROHIR.getSubProjects Project:KP1 false true" )
				.split( "Project " ).length - 1 );
		// KP4 names KP1 as its top project, and KP1's caption is shown.
		assertEquals( "info: getTopProject: Project Relaunch",
				run( app, launcher, "call " + P + "projectHierarchy.ResultPROHIR.getTopProject KP4" ) );
		// The pool now answers KP4's caption with its Name, which was registered while iterating.
		assertEquals( "info: getCaption: Checkout",
				run( app, launcher, "call com.infodesire.v20.cache.DocumentPool.getCaption Default English Project:KP4" ) );
	}

	/** Jobs by project (jobs without a project left out), one process per ProcessId with its jobs, and the pooled captions. */
	@Test
	void jobsAndProcessesAreGroupedAndCaptioned() throws Exception {
		Application app = Launcher.start( JOBS );
		Launcher launcher = new Launcher( app );
		launcher.step( "new com.infodesire.v20.cache.DocumentPool" );
		launcher.step( "new " + P + "jobHierarchy.ResultJOBHIR" );
		launcher.step( "new " + P + "processes.ResultPROC pool English" );
		launcher.step( "new " + P + "captions.ConsolidatedCaptionsResult pool German" );
		// KJ1 comes from the kernel data and is fed to the job hierarchy only.
		launcher.step( "call " + P + "jobHierarchy.ResultJOBHIR.iterate Job:KJ1 false" );
		for ( String job : new String[] { "KJ4", "KJ5", "KJ6" } ) {
			launcher.step( "call " + P + "jobHierarchy.ResultJOBHIR.iterate Job:" + job + " false" );
			launcher.step( "call " + P + "processes.ResultPROC.iterate Job:" + job + " false" );
		}
		String jobs = run( app, launcher, "call " + P + "jobHierarchy.ResultJOBHIR.getJobs KP1" );
		// KJ6 has no project and so never shows up under KP1.
		assertTrue( jobs.contains( "Job KJ1" ) && jobs.contains( "Job KJ4" ) && jobs.contains( "Job KJ5" ) && !jobs.contains( "KJ6" ), jobs );
		// An empty string means the step wrote no transcript line at all for KP3.
		assertEquals( "", run( app, launcher, "call " + P + "jobHierarchy.ResultJOBHIR.getJobs KP3" ) );
		// KJ5 joins the process that KJ4 began, so the caption stays that of KJ4
		assertEquals( "info: getProcess: Process Concept", run( app, launcher, "call " + P + "processes.ResultPROC.getProcess 7" ) );
		assertEquals( "info: getCaption: Concept",
				run( app, launcher, "call com.infodesire.v20.cache.DocumentPool.getCaption Default English Process:7" ) );
		assertEquals( "info: getCaption: Loose",
				run( app, launcher, "call com.infodesire.v20.cache.DocumentPool.getCaption Default English Process:8" ) );

		// This result was built for German, so its caption is read back under German.
		launcher.step( "call " + P + "captions.ConsolidatedCaptionsResult.iterate Customer:KC1 false" );
		assertEquals( "info: getCaption: Nordlicht GmbH",
				run( app, launcher, "call com.infodesire.v20.cache.DocumentPool.getCaption Default German Customer:KC1" ) );
	}
}

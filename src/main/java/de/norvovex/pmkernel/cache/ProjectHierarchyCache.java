/*
 * Keeps one cache per application in the application's data and maps job ids to their project
 * documents. Both lookup methods share one map, so a result found through one serves the other.
 * Entries, including null ones, are never removed by this class.
 */
package de.norvovex.pmkernel.cache;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.util.HashMap;
import java.util.Map;

/**
 * Project of a job, by job id, held in each application's data. A job's project is read once
 * through its Project link; jobs without a project, or whose project cannot be loaded, give null.
 */
public class ProjectHierarchyCache {

	private final Application application;

	private final Map<String, Document> projectsOfJobs = new HashMap<String, Document>();

	private ProjectHierarchyCache( Application application ) {
		this.application = application;
	}

	/**
	 * The static synchronization locks the class, so two threads cannot both create and store a
	 * cache for one application.
	 */
	public static synchronized ProjectHierarchyCache getInstance( Application application ) {
		ProjectHierarchyCache cache = (ProjectHierarchyCache) application.getData( ProjectHierarchyCache.class.getName() );
		if ( cache == null ) {
			cache = new ProjectHierarchyCache( application );
			application.putData( ProjectHierarchyCache.class.getName(), cache );
		}
		return cache;
	}

	/**
	 * The project of the job with the given id, or null.
	 */
	public synchronized Document getProjectOfJob( String jobId ) {
		if ( jobId == null )
			return null;
		// Tests containsKey rather than testing for null, so a job already known to have no
		// project returns null at once without another load.
		if ( projectsOfJobs.containsKey( jobId ) )
			return projectsOfJobs.get( jobId );
		Document project = null;
		try {
			// Looks the job up in the Default datastore under type Job with access control off;
			// any failure is logged and null is cached, so the load is not retried.
			DocumentLink link = new DocumentLink( "Default", "Job", new Value( jobId ) );
			link.setAccessControl( false );
			project = findProject( application.getDocument( link ) );
		} catch( Exception ex ) {
			application.log( ex );
		}
		projectsOfJobs.put( jobId, project );
		return project;
	}

	/**
	 * The project of the given job document, or null.
	 */
	public synchronized Document getProjectOfJob( Document job ) {
		if ( job == null )
			return null;
		String jobId = job.stringValue( "Job" );
		// A job document without a Job value is still resolved, but its result is not cached.
		if ( jobId != null && projectsOfJobs.containsKey( jobId ) )
			return projectsOfJobs.get( jobId );
		Document project = findProject( job );
		if ( jobId != null )
			projectsOfJobs.put( jobId, project );
		return project;
	}

	private Document findProject( Document job ) {
		if ( job == null || !job.hasValue( "Project" ) || job.getValue( "Project" ).isNull() )
			return null;
		try {
			return job.followLink( "Project", false );
		} catch( Exception ex ) {
			application.log( ex );
			return null;
		}
	}
}

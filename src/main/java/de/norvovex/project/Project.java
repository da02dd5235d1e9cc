/*
 * Wraps a Project document and walks the project tree in both directions: upward through
 * ParentProject links, and downward by querying for projects whose ParentProject is this one.
 * Every walk keeps a set of visited project keys, so a cycle in the parent links ends the walk
 * instead of looping. The sub project lists feed getOfType, which runs one query per project to
 * collect jobs or other documents. getTime sums the booked times of those jobs, and hasChanged
 * recalculates figures along the same tree.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.pmkernel.cache.ComputationCache;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Business object for a Project document. A project knows its parent (field ParentProject), its
 * top project (field TopProject, else found by climbing the parents), its sub projects (the
 * projects whose ParentProject links to it) and its jobs (the Jobs whose Project links to it).
 */
public	class Project
	extends BusinessObjectImpl {
	
	
	
	
	/**
	 *	Constructor.
	 */
	public	Project( Document bobData ) {
		super( bobData );
	}
	
	
	
	
	/**
	 *	The project document.
	 */
	public	Document getDocument() {
		return bobData;
	}
	
	
	
	
	/**
	 *	The key of the project, its field "Project".
	 */
	public	String getKey() {
		return bobData.stringValue( "Project" );
	}
	
	
	
	
	/**
	 *	Name of the access group of the project managers, e.g. "ProjectManager_P1".
	 */
	public	String getProjectManagerGroupName() {
		// If getKey returns null, string concatenation yields ProjectManager_null;
		// getProjectTeamGroupName behaves the same way.
		return "ProjectManager_" + getKey();
	}
	
	
	
	
	/**
	 *	Name of the access group of the project team, e.g. "ProjectTeam_P1".
	 */
	public	String getProjectTeamGroupName() {
		return "ProjectTeam_" + getKey();
	}
	
	
	
	
	/**
	 *	The parent project, or null for a top project. A parent that cannot be read is
	 *	logged and gives null as well.
	 */
	public	Document getParent( boolean accessControl ) {
		
		// An absent field and an empty link both mean a top project, and no load is attempted in
		// either case.
		if( !bobData.hasValue( "ParentProject" )
			|| bobData.getValue( "ParentProject" ).isNull() ) {
			return null;
		}
		
		DocumentLink parentLink = bobData.documentLinkValue( "ParentProject" );
		parentLink.setAccessControl( accessControl );
		try {
			return application.getDocument( parentLink );
		}
		catch( AccessException ex ) {
			// An AccessException gives null without logging, so to the caller an unreadable parent
			// looks the same as a top project.
			return null;
		}
		catch( DataNotFoundException ex ) {
			application.log( ex );
			return null;
		}
	}
	
	
	
	
	/**
	 *	The top project of the hierarchy: the project in TopProject if it can be loaded,
	 *	else the last project reached through the parents. A top project is its own top
	 *	project.
	 */
	public	Document getTopProject() {
		
		if( bobData.hasValue( "TopProject" ) && !bobData.getValue( "TopProject" ).isNull() ) {
			DocumentLink topLink = bobData.documentLinkValue( "TopProject" );
			// Loaded without access control, the same way the fallback climb below reads the
			// parents with getParent(false).
			topLink.setAccessControl( false );
			try {
				Document top = application.getDocument( topLink );
				// A null result or a failed load falls through to climbing the parents; only
				// DataNotFoundException is logged.
				if( top != null ) {
					return top;
				}
			}
			catch( AccessException ex ) {
				// climb the parents instead
			}
			catch( DataNotFoundException ex ) {
				application.log( ex );
			}
		}
		
		// The keys seen guard against a cycle in ParentProject.
		Set<String> seen = new HashSet<String>();
		Document current = bobData;
		seen.add( current.stringValue( "Project" ) );
		Document parent = new Project( current ).getParent( false );
		// seen.add returns false for a key already visited, which ends the climb at the last new
		// project. Example: A's parent is B and B's parent is A. Starting at A, seen holds A, B is
		// added and becomes current, then A is rejected, so B is returned.
		while( parent != null && seen.add( parent.stringValue( "Project" ) ) ) {
			current = parent;
			parent = new Project( current ).getParent( false );
		}
		return current;
	}
	
	
	
	
	/**
	 *	Whether this project lies below the given project. The project itself counts, so a
	 *	top project is a sub project of itself.
	 */
	public	boolean isSubProjectOf( DocumentLink projectLink ) {
		
		if( projectLink == null ) {
			return false;
		}
		
		Set<String> seen = new HashSet<String>();
		Document current = bobData;
		// Walks upward starting with this project itself and compares each step's own link with
		// the given link. A cycle in the parents stops the loop and gives false.
		while( current != null && seen.add( current.stringValue( "Project" ) ) ) {
			if( projectLink.equals( current.createDocumentLink() ) ) {
				return true;
			}
			current = new Project( current ).getParent( false );
		}
		return false;
	}
	
	
	
	
	/**
	 *	The sub projects, with access control.
	 */
	public	CollectionDocument getSubprojects( boolean deep ) {
		return getSubprojects( deep, true );
	}
	
	
	
	
	/**
	 *	The projects whose ParentProject is this project; with deep also their sub projects,
	 *	each level after its parent. The project itself is not included.
	 */
	public	CollectionDocument getSubprojects( boolean deep, boolean accessControl ) {
		
		CollectionDocument result = new CollectionDocumentImpl( application,
			"Subprojects of " + getKey() );
		// One seen set is shared by the whole recursion, so a project reached twice is listed only
		// once.
		addSubprojects( result, bobData, deep, accessControl, null,
			new HashSet<String>() );
		return result;
	}
	
	
	
	
	/**
	 *	Adds the sub projects of the given project to result. Extra expressions (may be
	 *	null) restrict every level.
	 */
	private	void addSubprojects( CollectionDocument result, Document project,
		boolean deep, boolean accessControl, List projectExpressions,
		Set<String> seen ) {
		
		// Marked before querying, so a child that links back to an ancestor is skipped rather than
		// added again.
		seen.add( project.stringValue( "Project" ) );
		
		Query query = new Query();
		query.setDocumentType( "Project" );
		query.setAccessControl( accessControl );
		query.add( Query.exp( "ParentProject", "=",
			new Value( project.createDocumentLink() ) ) );
		// The extra expressions narrow the query at every level. Because the recursion only
		// descends into children that were added, a filtered-out sub project also hides all of its
		// descendants.
		if( projectExpressions != null ) {
			for( Object expression : projectExpressions ) {
				query.add( (QueryExpression)expression );
			}
		}
		
		CollectionDocument children = application.performQuery( query );
		// Depth first: each child is followed directly by its own subtree. Example: P with
		// children A and B, where A has child C, gives A, C, B.
		for( int i = 0; i < children.getDocumentCount(); i++ ) {
			Document child = children.getDocument( i );
			if( !seen.add( child.stringValue( "Project" ) ) ) {
				continue;
			}
			result.addDocument( child );
			if( deep ) {
				addSubprojects( result, child, true, accessControl,
					projectExpressions, seen );
			}
		}
	}
	
	
	
	
	/**
	 *	The jobs of the project; with deep also the jobs of all its sub projects.
	 */
	public	CollectionDocument getJobs( boolean deep, boolean accessControl ) {
		
		CollectionDocument projects = new CollectionDocumentImpl( application,
			"Projects of " + getKey() );
		// The project itself is listed first, so its jobs come before those of its sub projects.
		projects.addDocument( bobData );
		if( deep ) {
			// No projectExpressions are passed here, so every reachable sub project contributes
			// its jobs.
			CollectionDocument subprojects = getSubprojects( true, accessControl );
			for( int i = 0; i < subprojects.getDocumentCount(); i++ ) {
				projects.addDocument( subprojects.getDocument( i ) );
			}
		}
		
		return getOfType( projects, "Job", accessControl, null );
	}
	
	
	
	
	/**
	 *	The documents of the given type that belong to this project (field Project), with
	 *	deep also those of the sub projects. projectExpressions restrict the sub projects
	 *	taken, expressions restrict the documents. Both are lists of QueryExpressions and
	 *	may be empty.
	 */
	public	CollectionDocument getActualOfType( boolean deep, boolean accessControl,
		String documentType, List projectExpressions, List expressions ) {
		
		CollectionDocument projects = new CollectionDocumentImpl( application,
			"Projects of " + getKey() );
		projects.addDocument( bobData );
		if( deep ) {
			// Goes straight to addSubprojects so that projectExpressions apply. The project itself
			// was added above and is never filtered.
			addSubprojects( projects, bobData, true, accessControl,
				projectExpressions, new HashSet<String>() );
		}
		
		return getOfType( projects, documentType, accessControl, expressions );
	}
	
	
	
	
	/**
	 *	Queries the documents of a type whose Project is one of the given projects.
	 */
	private	CollectionDocument getOfType( CollectionDocument projects,
		String documentType, boolean accessControl, List expressions ) {
		
		CollectionDocument result = new CollectionDocumentImpl( application,
			documentType + " of " + getKey() );
		
		// One datastore query per project, so the cost grows with the number of sub projects.
		// Results are appended in project order.
		for( int p = 0; p < projects.getDocumentCount(); p++ ) {
			Query query = new Query();
			query.setDocumentType( documentType );
			query.setAccessControl( accessControl );
			query.add( Query.exp( "Project", "=",
				new Value( projects.getDocument( p ).createDocumentLink() ) ) );
			if( expressions != null ) {
				for( Object expression : expressions ) {
					// The same expression objects are added to every per-project query.
					query.add( (QueryExpression)expression );
				}
			}
			CollectionDocument found = application.performQuery( query );
			for( int i = 0; i < found.getDocumentCount(); i++ ) {
				result.addDocument( found.getDocument( i ) );
			}
		}
		
		return result;
	}
	
	
	
	
	/**
	 *	Sums the booked times (TimeTrackingDone) of the project's jobs between start and end
	 *	(either may be null for an open side). With deep the jobs of the sub projects count
	 *	too. The per-job sums are kept in jobTimes (job key to Status), so a second call with
	 *	the same table does not query the job again.
	 */
	public	Status getTime( boolean deep, boolean accessControl, Hashtable jobTimes,
		boolean onlyAssessable, DateTime start, DateTime end ) {
		
		Status total = new Status();
		CollectionDocument jobs = getJobs( deep, accessControl );
		
		for( int j = 0; j < jobs.getDocumentCount(); j++ ) {
			
			Document job = jobs.getDocument( j );
			String jobKey = job.stringValue( "Job" );
			
			Status jobStatus = null;
			// jobTimes is keyed by job key only, so a cached sum is reused whatever start, end or
			// accessControl this call has. A null table or a null key turns caching off for that
			// job.
			if( jobTimes != null && jobKey != null ) {
				jobStatus = (Status)jobTimes.get( jobKey );
			}
			
			if( jobStatus == null ) {
				jobStatus = new Status();
				Query query = new Query();
				query.setDocumentType( DocumentType.TIME_TRACKING_DONE );
				query.setAccessControl( accessControl );
				query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
				if( start != null ) {
					query.add( Query.exp( "Date", ">=", new Value( start ) ) );
				}
				if( end != null ) {
					query.add( Query.exp( "Date", "<=", new Value( end ) ) );
				}
				CollectionDocument trackings = application.performQuery( query );
				for( int i = 0; i < trackings.getDocumentCount(); i++ ) {
					Document tracking = trackings.getDocument( i );
					// An empty Time counts as 0, and an empty or absent AssessableTime counts the
					// full time as assessable. Example: bookings of 3 h with AssessableTime 2 and
					// 1 h without one give time 4 and assessable 3.
					double time = tracking.getValue( "Time" ).isNull()
						? 0.0 : tracking.doubleValue( "Time" );
					double assessable = tracking.hasValue( "AssessableTime" )
						&& !tracking.getValue( "AssessableTime" ).isNull()
						? tracking.doubleValue( "AssessableTime" ) : time;
					jobStatus.add( time, assessable );
				}
				if( jobTimes != null && jobKey != null ) {
					jobTimes.put( jobKey, jobStatus );
				}
			}
			
			total.add( jobStatus );
		}
		
		if( onlyAssessable ) {
			// Both parts become the assessable sum, so the example above returns time 3 and
			// assessable 3.
			return new Status( total.getAssessableTime(), total.getAssessableTime() );
		}
		return total;
	}
	
	
	
	
	/**
	 *	Tells the project that data below it changed: its figures are recalculated, with
	 *	deep also those of all sub projects, and with upwards those of all parent projects.
	 *	With save the recalculated projects are stored (without notifying listeners).
	 */
	public	void hasChanged( boolean deep, ComputationCache recalculateCache,
		boolean upwards, boolean save )
		throws DatastoreException {
		
		// Order of work: this project first, then every sub project depth first (read without
		// access control), then the parents from the nearest upward.
		recalculate( bobData, save );
		
		if( deep ) {
			CollectionDocument subprojects = getSubprojects( true, false );
			for( int i = 0; i < subprojects.getDocumentCount(); i++ ) {
				recalculate( subprojects.getDocument( i ), save );
			}
		}
		
		if( upwards ) {
			// Only the parent chain is guarded here. The set starts with this project's key, so a
			// cycle that leads back to it stops the climb.
			Set<String> seen = new HashSet<String>();
			seen.add( getKey() );
			Document parent = getParent( false );
			while( parent != null && seen.add( parent.stringValue( "Project" ) ) ) {
				recalculate( parent, save );
				parent = new Project( parent ).getParent( false );
			}
		}
	}
	
	
	
	
	/**
	 *	Recalculates all figures of one project and saves it if asked. A failed save is
	 *	logged.
	 */
	private	void recalculate( Document project, boolean save )
		throws DatastoreException {
		
		// recalculateFigures reports whether anything changed, and an unchanged project is never
		// saved even when save is set.
		boolean changed = project.recalculateFigures(
			new FigureAgeDefinition( 0.0 ), false, true );
		if( save && changed ) {
			try {
				project.save( true, false );
			}
			catch( ApplicationException ex ) {
				application.log( ex );
			}
		}
	}
	
	
	
	
	/**
	 *	Updates the assessment figures of a project after its invoice information changed:
	 *	the project and its parents are recalculated and saved. An empty link does nothing,
	 *	a project that cannot be loaded is logged.
	 */
	public	static void updateAssessmentData( DocumentLink projectLink,
		Application application ) {
		
		if( projectLink == null ) {
			return;
		}
		
		try {
			// Access control is switched off on the caller's own link object before loading.
			projectLink.setAccessControl( false );
			Document project = application.getDocument( projectLink );
			if( project != null ) {
				// Not deep and upwards with save: the project and its parents are recalculated and
				// saved, its sub projects are not.
				new Project( project ).hasChanged( false, null, true, true );
			}
		}
		catch( AccessException ex ) {
			application.log( ex );
		}
		catch( DatastoreException ex ) {
			application.log( ex );
		}
	}
	
	
}

/*
 * Records every project document of a run together with the key of its parent project, then
 * answers hierarchy queries from that in-memory record. iterate wraps each document as a
 * ProjectDocument, stores its parent key, indexes it by its Project field and puts its caption
 * into the shared pool. The parent key is null when there is no ParentProject link or the lookup
 * throws. The getSubProjects overloads walk down from top projects, collecting descendants,
 * optionally the tops themselves, and optionally filtering by access. Queries see only projects
 * iterated before the call.
 */
package de.norvovex.pmkernel.consolidation.projectHierarchy;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.cache.DocumentPool;
import com.infodesire.v20.consolidator.base.AbstractResult;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.link.Links;

import de.norvovex.pmkernel.document.ProjectDocument;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResultPROHIR extends AbstractResult {


    /**
     * Maps a project to the key of its parent. Finding a project's children takes a full scan of
     * this map.
     */
    private Map<de.norvovex.pmkernel.Project, String> projects = new HashMap();
    /**
     * Keyed by each document's Project field value; a later document with the same value replaces
     * the earlier entry.
     */
    private Map<String, de.norvovex.pmkernel.Project> projectsById = new HashMap();
    protected DocumentPool documentPool;
    protected String language;


    public ResultPROHIR( DocumentPool documentPool, String language ) {
        this.documentPool = documentPool;
        this.language = language;
    }


    @Override
    public boolean iterate( Document document, boolean accessControl ) {
        DocumentLink parentLink = document.documentLinkValue( "ParentProject" );
        String parentId = null;
        if ( parentLink != null ) {
            Application application = document.getApplication();
            try {
                parentId = Links.getFirstKey( application, parentLink );
            }
            catch ( DataNotFoundException ex ) {
                application.log( ex );
            }
        }
        de.norvovex.pmkernel.Project project = new ProjectDocument( document );
        projects.put( project, parentId );
        projectsById.put( document.stringValue( "Project" ), project );
        documentPool.putCaption( document.getClientId(), language, document.createDocumentLink(), document.getDisplayName( false ) );
        return true;
    }


    @Override
    public void finish() {
    }


    @Override
    public String toString() {
        return projects.toString();
    }


    /**
     * Results go into a HashSet, so their order is not defined. Access is checked with the access
     * manager of the top project's application.
     */
    public Collection<de.norvovex.pmkernel.Project> getSubProjects( ProjectDocument topProject, boolean includeTopProject, boolean accessControl ) {
        Set<de.norvovex.pmkernel.Project> result = new HashSet();
        Application application = topProject.getDocument().getApplication();
        AccessManager accessManager = application.getAccessManager();
        if ( includeTopProject ) {
            add( accessManager, application, result, topProject, accessControl );
        }
        getSubProjects( accessManager, application, topProject, result, accessControl );
        return result;
    }


    private void add( AccessManager accessManager, Application application, Collection<de.norvovex.pmkernel.Project> projects, ProjectDocument project, boolean accessControl ) {
        // With accessControl false every project is added; with it true, a project is added when
        // the application's access control is off or the user has at least LIST access to it.
        if ( accessControl ) {
            if ( !application.accessControl() || accessManager.hasAtLeast( project.getDocument(), (byte) 1 ) ) {
                projects.add( project );
            }
        }
        else {
            projects.add( project );
        }
    }


    /**
     * Depth-first walk: each level scans the whole map for projects whose parent key equals the
     * current project's id, adds them and recurses into them. The cost therefore grows with
     * project count times depth, and the parent links must form a tree for the recursion to end. A
     * project rejected by add is still descended into, so its permitted sub-projects are still
     * returned. Example: with A the parent of B, B the parent of C, and access to B denied, asking
     * for A returns C but not B.
     */
    private void getSubProjects( AccessManager accessManager, Application application, de.norvovex.pmkernel.Project topProject, Collection<de.norvovex.pmkernel.Project> result, boolean accessControl ) {
        for ( Iterator<de.norvovex.pmkernel.Project> i = projects.keySet().iterator(); i.hasNext(); ) {
            ProjectDocument project = (ProjectDocument) i.next();
            String parentId = projects.get( project );
            if ( parentId != null && parentId.equals( topProject.getId() ) ) {
                add( accessManager, application, result, project, accessControl );
                getSubProjects( accessManager, application, project, result, accessControl );
            }
        }
    }


    /**
     * Every element is cast to ProjectDocument, so callers must pass ProjectDocument instances.
     * Each top project is checked with its own application's access manager.
     */
    public Set<de.norvovex.pmkernel.Project> getSubProjects( Set<de.norvovex.pmkernel.Project> topProjects, boolean includeTopProjects, boolean accessControl ) {
        Set<de.norvovex.pmkernel.Project> result = new HashSet();
        for ( Iterator<de.norvovex.pmkernel.Project> i = topProjects.iterator(); i.hasNext(); ) {
            ProjectDocument topProject = (ProjectDocument) i.next();
            Application application = topProject.getDocument().getApplication();
            AccessManager accessManager = application.getAccessManager();
            if ( includeTopProjects ) {
                add( accessManager, application, result, topProject, accessControl );
            }
            getSubProjects( accessManager, application, topProject, result, accessControl );
        }
        return result;
    }


    /**
     * Wraps each document in the collection as a ProjectDocument and resolves the hierarchy
     * through the Set overload. It then unwraps the projects into a new collection for the same
     * application.
     */
    public CollectionDocument getSubProjects( CollectionDocument topProjects, boolean includeTopProjects, boolean accessControl ) {
        Set<de.norvovex.pmkernel.Project> subProjects = new HashSet();
        for ( int i = 0; i < topProjects.getDocumentCount(); i++ ) {
            subProjects.add( new ProjectDocument( topProjects.getDocument( i ) ) );
        }
        subProjects = getSubProjects( subProjects, includeTopProjects, accessControl );
        CollectionDocument result = new CollectionDocument( topProjects.getApplication() );
        for ( Iterator<de.norvovex.pmkernel.Project> i = subProjects.iterator(); i.hasNext(); ) {
            result.addDocument( ( (ProjectDocument) i.next() ).getDocument() );
        }
        return result;
    }


    /**
     * Returns null for an id not seen in iterate.
     */
    public ProjectDocument getProject( String projectId ) {
        return (ProjectDocument) projectsById.get( projectId );
    }


    /**
     * Follows the stored project's TopProject link and looks the target up by its key. Returns
     * null when the project is unknown, when the link lookup throws (after logging), or when the
     * top project was never iterated.
     */
    public ProjectDocument getTopProject( String projectId ) {
        ProjectDocument project = getProject( projectId );
        if ( project != null ) {
            Application application = project.getDocument().getApplication();
            try {
                String topProjectId = Links.getFirstKey( application, project.getDocument().documentLinkValue( "TopProject" ) );
                return getProject( topProjectId );
            }
            catch ( DataNotFoundException ex ) {
                application.log( ex );
            }
        }
        return null;
    }


}

/*
 * Groups job documents by the key of the project they link to, so that one project's jobs can be
 * fetched after a consolidation run. Each document with a Project link is wrapped as a JobDocument
 * and added to its project's set. Documents without that link are skipped.
 */
package de.norvovex.pmkernel.consolidation.jobHierarchy;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.consolidator.base.AbstractResult;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.link.Links;

import de.norvovex.pmkernel.document.JobDocument;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResultJOBHIR extends AbstractResult {


    /**
     * Maps a project key to its jobs. The key is null for jobs whose project lookup threw, because
     * projectId stays null and HashMap accepts a null key.
     */
    private Map<String, Set<JobDocument>> jobsByProject = new HashMap();


    @Override
    public boolean iterate( Document document, boolean accessControl ) {
        DocumentLink projectLink = document.documentLinkValue( "Project" );
        if ( projectLink != null ) {
            Application application = document.getApplication();
            String projectId = null;
            try {
                projectId = Links.getFirstKey( application, projectLink );
            }
            catch ( DataNotFoundException ex ) {
                application.log( ex );
            }
            Set<JobDocument> jobs = jobsByProject.get( projectId );
            if ( jobs == null ) {
                jobs = new HashSet();
                jobsByProject.put( projectId, jobs );
            }
            jobs.add( new JobDocument( document ) );
        }
        return true;
    }


    @Override
    public void finish() {
    }


    @Override
    public String toString() {
        return jobsByProject.toString();
    }


    /**
     * Returns null, not an empty collection, for a project key that never appeared in iterate.
     */
    public Collection<JobDocument> getJobs( String projectId ) {
        return jobsByProject.get( projectId );
    }


}

/*
 * Builds one Process per ProcessId value from the job documents a run passes in, and appends each
 * job to its process's job list. When a process id is first seen, the process is created against
 * the job's datastore. Its caption is then stored in the inherited document pool under a link to a
 * Process with that id. This iterate does not call the parent's, so no captions are stored for the
 * job documents themselves.
 */
package de.norvovex.pmkernel.consolidation.processes;

import com.infodesire.v20.cache.DocumentPool;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.consolidation.captions.ConsolidatedCaptionsResult;
import de.norvovex.pmkernel.model.EntityListImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects all Jobs in a Datastore and organizes them by Process.
 *
 */
public class ResultPROC extends ConsolidatedCaptionsResult {


    private Map<String, de.norvovex.pmkernel.Process> processes = new HashMap();


    public ResultPROC( DocumentPool documentPool, String language ) {
        super( documentPool, language );
    }


    @Override
    public boolean iterate( Document document, boolean useAccessControl ) {
        String processId = document.stringValue( "ProcessId" );
        de.norvovex.pmkernel.Process process = processes.get( processId );
        Job job = new Job( document );
        if ( process == null ) {
            process = new de.norvovex.pmkernel.Process( document.getDatastore() );
            EntityList jobs = new EntityListImpl( process );
            jobs.add( job );
            process.setJobs( jobs );
            processes.put( processId, process );
            DocumentLink processLink = new DocumentLink( document.getDatastore().getName(), "Process", new Value( processId ) );
            // The caption is taken while the process holds only this first job, and it is not
            // refreshed as later jobs are added.
            documentPool.putCaption( document.getClientId(), language, processLink, process.getCaption( false ) );
        }
        else {
            // For later jobs, the existing list is extended and set back on the process.
            EntityList jobs = process.getJobs();
            jobs.add( job );
            process.setJobs( jobs );
        }
        return true;
    }


    @Override
    public String toString() {
        return processes.toString();
    }


    /**
     * Returns null for an id that no iterated job carried.
     */
    public de.norvovex.pmkernel.Process getProcess( String processId ) {
        return processes.get( processId );
    }


}

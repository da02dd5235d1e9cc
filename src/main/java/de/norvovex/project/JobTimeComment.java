/*
 * Resolves the project of a job time comment along the path Job.Project in a single followLinks
 * call. It returns null for a null result or when access is denied, and raises a RuntimeException
 * when a link is broken.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class JobTimeComment extends ProjectDependantImpl {

    public JobTimeComment( Document bobData ) {
        super( bobData );
    }

    public Project getProject() {
        Document project;
        try {
            project = bobData.followLinks( "Job.Project" , false , false , true , false );
            if( project == null )
                return null;
        } catch( AccessException ex ) {
            return null;
        } catch(DataNotFoundException ex) {
            throw new RuntimeException("Broken link from '" + bobData + "' via" +
                    " Job.Project" );
        }
        return new Project( project );
    }
}

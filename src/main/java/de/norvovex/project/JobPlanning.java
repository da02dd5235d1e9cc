/*
 * Resolves the project of a job planning document through its Job link and then the job's Project
 * link. It returns null when Job is empty, when the followed job is null, or when access is
 * denied. A linked document that cannot be found raises a RuntimeException.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class JobPlanning extends ProjectDependantImpl {
  

  
  public JobPlanning( Document bobData ) {
    super( bobData );
  }
  
  
  public Project getProject() {
    if( !bobData.getValue("Job").isNull() ) {
      Document job;
      try {
        job = bobData.followLink("Job", false);
        if( job == null )
          return null;
        return new Project( job.followLink("Project", false ) );
      } catch(AccessException ex) {
        return null;
      } catch(DataNotFoundException ex) {
        throw new RuntimeException("Broken link from '" + bobData + "' via" +
        " Job.Project" );
      }
    }

    return null;
  }
  
  
  
}

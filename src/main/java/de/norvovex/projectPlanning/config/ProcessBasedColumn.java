/*
 * Field column for values kept per process. Only the first job row of a group shows the cell, and
 * an edit to a job whose process holds more than one job is written to the process and then to the
 * job.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * Simple field column whose job values are also written to the job's process
 * when that process has several jobs.
 */
public class ProcessBasedColumn extends SimpleFieldColumn {

    @Override
    public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
        if ( entity != null ) {
            // Only a job that is not first of its group is absent; every other entity, null
            // included, is present. Example: jobs A and B of one group show the cell on A only.
            if ( entity.getEntityType() == EntityType.JOB && ! firstOfGroup ) {
                return true;
            }
        }
        return false;
    }

    public void setValue( DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns, ComputationCache computationCache ) {
        // The process and its job list both come from the computation cache's entity cache. The
        // entity must be non-null, and a job's process must resolve there.
        if ( entity.getEntityType() == EntityType.JOB &&
                ( ( (Job)entity ).getProcess( computationCache.getEntityCache() ).getJobs( computationCache.getEntityCache() ).size() > 1 ) ) {
            // The process is written before the job, and both writes pass newEntity as false. With
            // a single-job process, or any entity that is not a job, only the entity itself is
            // written.
            EntityUtils.setValue( factory, ( (Job)entity ).getProcess( computationCache.getEntityCache() ), getField(), value, columns, false );
            EntityUtils.setValue( factory, entity, getField(), value, columns, false );
        }
        else {
            EntityUtils.setValue( factory, entity, getField(), value, columns, false );
        }
    }
}

/*
 * Column for the AutomatedReleaseForTimeTracker field, shown for jobs and, under conditions, for
 * processes. The rule for processes depends on whether the data view service is globally active
 * and on what the process template defines.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class AutoReleaseForTTColumn extends JobBasedColumn
{

  public AutoReleaseForTTColumn()
  {
    setCaption (new LocalizedString ("Document", "AutomatedReleaseForTimeTracker"));
    setField    ("AutomatedReleaseForTimeTracker");
  }
  
  
  
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    // A null entity counts as not absent, as in the other columns, and jobs always show the field.
    if (et == null || et.getEntityType() == EntityType.JOB)
    {
      return false;
    }
    else if (et.getEntityType() == EntityType.PROCESS)
    {
      if (! DataViewServiceImpl.isGloballyActive())
      {
        // Not globally active => not absent
        
        return false;
      }
      
      else
      {
        // If the process template has the field, the column is shown:
        
        Process p = (Process) et;
        // Only the "Process" template of the process's application is checked; a null template
        // falls through to the job count.
        DocumentTemplate t = p.getApplication().getTemplate ("Process");
        
        if (t != null && t.hasValue ("AutomatedReleaseForTimeTracker"))
        {
          return false;
        }
        
        // Absent if more than one job
        
        return ((Process)et).getJobs().size() > 1;
      }
    }
    else
    {
      // Projects, milestones and any other type never show this column.
      return true;
    }
  }
}

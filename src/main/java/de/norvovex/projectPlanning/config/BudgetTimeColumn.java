/*
 * Column for the BudgetTime field, 8 text columns wide and marked as a time column. It is hidden
 * only for milestones. Locking builds on the base class result: projects, and processes with more
 * than one job, are locked unless the mode byte named caption is 1.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class BudgetTimeColumn extends de.norvovex.projectPlanning.config.SimpleFieldColumn
{
  public static final String FIELD_NAME = "BudgetTime";
  

  public BudgetTimeColumn()
  {
    setCaption (new LocalizedString ("Document", "BudgetTime"));
    setField    (FIELD_NAME);
    setTextColumns (8);
  }

  
  
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    if (et == null)
    {
      return false;
    }
    else if (et.getEntityType() == EntityType.MILESTONE)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  
  /**
   * Example: a process with 3 jobs is locked when caption is 0 and editable when caption is 1,
   * provided the base class did not lock it.
   */
  @Override
  public boolean getLocked (Entity data, boolean lineGroup, 
      byte caption, boolean editingForSave)
  {
    // Lock projects and processes with more than one job,
    // except in view mode 1
    
    boolean locked = super.getLocked (data, lineGroup, caption, editingForSave);
    
    if (locked)
    {
      // Already set as locked => return:
      
      return true;
    }
    else if (caption == 1 && data != null)
    {
      // Allow editing:
      
      return false;
    }
    else if (data != null && (data.getEntityType() == EntityType.PROJECT ||
        (data.getEntityType() == EntityType.PROCESS && ((Process)data).getJobs().size() > 1)))
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  
  
  @Override
  public boolean isTimeColumn ()
  {
    return true;
  }
  
  
}

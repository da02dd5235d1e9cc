/*
 * Column for the CalculatedTime field, 8 text columns wide and marked as a time column. It is
 * hidden only for milestones. Locking follows BudgetTimeColumn, except in mode 1, where the
 * editingForSave flag decides.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class CalculatedTimeColumn extends de.norvovex.projectPlanning.config.SimpleFieldColumn
{
  public static final String FIELD_NAME = "CalculatedTime";
  

  public CalculatedTimeColumn()
  {
    setCaption (new LocalizedString ("Document", "CalculatedTime"));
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
   * Example: with caption 1 and a non-null entity, editingForSave true gives unlocked and false
   * gives locked. With any other caption, a project is locked.
   */
  @Override
  public boolean getLocked (Entity data, boolean lineGroup, 
      byte caption, boolean editingForSave)
  {
    // Lock projects and processes with more than one job;
    // in view mode 1 editing is allowed but saving is locked
    
    boolean locked = super.getLocked (data, lineGroup, caption, editingForSave);
    
    if (locked)
    {
      // Already set as locked => return:
      
      return true;
    }
    else if (caption == 1 && data != null)
    {
      // Allow editing, lock when saving:
      
      return ! editingForSave;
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

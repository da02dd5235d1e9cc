/*
 * Process-based column for the InternalNote field, 20 text columns wide. It never appears on
 * milestones or projects. It is locked for projects and for processes with more than one job, on
 * top of any lock from the base class.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class InternalNoteColumn extends de.norvovex.projectPlanning.config.ProcessBasedColumn 
{
  public static final String FIELD_NAME = "InternalNote";
  

  public InternalNoteColumn()
  {
    setCaption (new LocalizedString ("Document", "InternalNote"));
    setField    (FIELD_NAME);
    setTextColumns (20);
  }

  
  @Override
  public boolean getAbsent (Entity data, boolean nextGroup)
  {
    if (data == null)
    {
      return false;
    }
    else if (data.getEntityType() == EntityType.MILESTONE ||
        data.getEntityType() == EntityType.PROJECT)
    {
      // Never show for milestones & projects
      
      return true;
    }
    else
    {
      // Always passes true to the base class instead of the caller's nextGroup flag.
      return super.getAbsent (data, true);
    }
  }
  
  
  @Override
  public boolean getLocked (Entity data, boolean lineGroup, 
      byte caption, boolean editingForSave)
  {
    // The base class lock is checked first and wins; the type rules below can only add locks.
    boolean locked = super.getLocked (data, lineGroup, caption, editingForSave);
    
    if (locked)
    {
      return true;
    }
    else if (data != null && (data.getEntityType() == EntityType.PROJECT ||
        (data.getEntityType() == EntityType.PROCESS && ((Process)data).getJobs().size() > 1)))
    {
      // Project-wide setting, cannot edit if more than 1 job subordinated
      
      return true;
    }
    else
    {
      return false;
    }
  }
  
  
  
  
}

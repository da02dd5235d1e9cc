/*
 * Job-based column for the DescriptionInternal field. It is shown only on job rows and on
 * processes with at most one job. Component tuning is left to the base class.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class DescriptionInternalColumn extends de.norvovex.projectPlanning.config.JobBasedColumn
  
{
  public static final String FIELD_NAME = "DescriptionInternal";
  

  public DescriptionInternalColumn()
  {
    setCaption (new LocalizedString ("Document", "DescriptionInternal"));
    setField    ("DescriptionInternal");
  }

  
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    // A null entity is not absent, so the column stays shown when there is no row entity.
    if (et == null)
    {
      return false;
    }
    else if 
    (
      et.getEntityType() == EntityType.PROCESS
      &&
      ((Process)et).getJobs().size() > 1
      
      ||
      
      et.getEntityType() == EntityType.PROJECT
    
      ||
      
      et.getEntityType() == EntityType.MILESTONE
      
      
    )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  
  @Override
  public void tuneComponent (ViewComponent c, Document vars)
  {
   
    // Only delegates to the base class; nothing is added.
    super.tuneComponent (c, vars);
    
  }
  
  
  
  
}

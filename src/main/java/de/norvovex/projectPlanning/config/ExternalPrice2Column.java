/*
 * Job-based column for ExternalPrice2, 20 text columns wide. It is shown only for jobs, processes
 * with at most one job, and null entities. It is tuned as a money field in list mode.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class ExternalPrice2Column extends de.norvovex.projectPlanning.config.JobBasedColumn 
{
  public static final String FIELD_NAME = "ExternalPrice2";
  

  public ExternalPrice2Column()
  {
    setCaption (new LocalizedString ("Document", "ExternalPrice2"));
    setField    ("ExternalPrice2");
    setTextColumns (20);
  }

  
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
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
   
    super.tuneComponent (c, vars);
    // Applied after super.tuneComponent, then the component is switched to list mode.
    vars.setProperty (c.getName(), "SubType", "MONEY");
    c.setListMode (true);
  }
  
  
  
  
}

/*
 * Job-based column for HourlyPriceBonus, 12 text columns wide. It is shown for jobs and for
 * processes with at most one job. It is declared not to be a time column and is tuned as a money
 * field in list mode.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;

public class HourlyPriceBonusColumn extends de.norvovex.projectPlanning.config.JobBasedColumn 
{
  public static final String FIELD_NAME = "HourlyPriceBonus";
  

  public HourlyPriceBonusColumn()
  {
    setCaption (new LocalizedString ("Document", "HourlyPriceBonus"));
    setField    (FIELD_NAME);
    setTextColumns (12);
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
  public boolean isTimeColumn ()
  {
    // Returns false regardless of what the base class reports.
    return false;
  }
  
  
  @Override
  public void tuneComponent (ViewComponent c, Document vars)
  {
   
    super.tuneComponent (c, vars);
    // The MONEY subtype goes under the component's name after the base tuning has run.
    vars.setProperty (c.getName(), "SubType", "MONEY");
    c.setListMode (true);
  }
  
  
  
  
}

/*
 * Job-based column for ExternalDayRate, 20 text columns wide. It is hidden for milestones and
 * projects, and otherwise follows JobBasedColumn. Its editor is tuned as a money field in list
 * mode.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class ExternalDayRateColumn extends JobBasedColumn
{
  public static final String FIELD_NAME = "ExternalDayRate";
  

  public ExternalDayRateColumn()
  {
    setCaption (new LocalizedString ("Document", "ExternalDayRate"));
    setField    ("ExternalDayRate");
    setTextColumns (20);
  }

  
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    if (et == null)
    {
      return false;
    }
    else if (et.getEntityType() == EntityType.MILESTONE ||
        et.getEntityType() == EntityType.PROJECT)
    {
      return true;
    }
    else
    {
      // Processes, jobs and other types defer to the base class rule, which may still hide them.
      return super.getAbsent (et, firstLine);
    }
  }
  
  
  @Override
  public void tuneComponent (ViewComponent c, Document vars)
  {
   
    super.tuneComponent (c, vars);
    // Set after the base tuning, under the component's name, so the field is handled with the
    // MONEY subtype.
    vars.setProperty (c.getName(), "SubType", "MONEY");
    c.setListMode (true);
  }
  
  
}

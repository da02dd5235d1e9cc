/*
 * Job-based column for ExternalDayRateType, 20 text columns wide. It uses the same visibility and
 * money-field tuning as the ExternalDayRate column: hidden for milestones and projects, base rule
 * otherwise.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class ExternalDayRateTypeColumn extends JobBasedColumn
{
  public static final String FIELD_NAME = "ExternalDayRateType";
  

  public ExternalDayRateTypeColumn()
  {
    setCaption (new LocalizedString ("Document", "ExternalDayRateType"));
    setField    ("ExternalDayRateType");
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
      // Only processes, jobs and other non-milestone, non-project types reach the JobBasedColumn
      // rule.
      return super.getAbsent (et, firstLine);
    }
  }
  
  
  @Override
  public void tuneComponent (ViewComponent c, Document vars)
  {
   
    super.tuneComponent (c, vars);
    // The property is keyed by the component's name, so only this component's field gets the MONEY
    // subtype.
    vars.setProperty (c.getName(), "SubType", "MONEY");
    c.setListMode (true);
  }
  
  
  
  
}

/*
 * Read-only column for the HasProjectPlannings field, 20 text columns wide, shown only on job
 * rows.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class HasProjectPlannings extends SimpleFieldColumn
{
  public static final String FIELD_NAME = "HasProjectPlannings";
  

  public HasProjectPlannings()
  {
    setCaption (new LocalizedString ("Document", "HasProjectPlannings"));
    setField    ("HasProjectPlannings");
    setTextColumns (20);
    
    setReadOnly (true);
  }

  
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    // A null entity and jobs show the cell; every other type, processes included, is absent.
    if (et == null || et.getEntityType() == EntityType.JOB)
    {
      return false;
    }
    else
    {
      return true;
    }
  }
  
  
}

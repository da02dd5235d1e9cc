/*
 * Icon column that picks a fixed image file for each entity type and shows no caption text.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.projectPlanning.EntityTypeColumn;

public class EntityTypeColumnImpl extends SimpleIconColumn 
    implements EntityTypeColumn
{

  public LocalizedString getCaption()
  {
    return new LocalizedString (null, "");
  }


  /**
   * The entity is dereferenced without a null check. Any type other than milestone, process or
   * project, jobs included, gets the job icon.
   */
  @Override
  public String getImage (Entity data)
  {
    String image = null;
    
    if (data.getEntityType() == EntityType.MILESTONE)
    {
      image = "milestone_i1_16.gif";
    }
    else if (data.getEntityType() == EntityType.PROCESS)
    {
      image = "process_i1_16.gif";
    }
    else if (data.getEntityType() == EntityType.PROJECT)
    {
      image = "project_i1_16.gif";
    }
    else
    {
      image = "job_i1_16.gif";
    }
    
    return image;
  }

}

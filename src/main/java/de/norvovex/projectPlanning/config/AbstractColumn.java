/*
 * Base for plan view columns that keeps caption, visibility, image, tooltip and action as plain
 * settable properties. The image is returned whatever entity is passed. By default a column is
 * never absent and is not a time column; subclasses override these to hide cells by entity type or
 * to mark durations.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.projectPlanning.PlanViewColumn;
import de.norvovex.projectPlanning.ProjectPlanningConstants;

public abstract class AbstractColumn
  implements PlanViewColumn, ProjectPlanningConstants
{
  public static final String FIELD_NAME = "";


    
  public LocalizedString getCaption()
  {
    return caption;
  }

  
  public void setCaption (LocalizedString caption)
  {
    this.caption = caption;
  }
  


  private LocalizedString caption;


  private boolean visible = true;


  private String image;


  private LocalizedString toolTip;


  private String action;


  public boolean getVisible()
  {
    return visible;
  }


  public void setVisible (boolean visible)
  {
    this.visible = visible;
  }



  public String getImage (Entity entity)
  {
    return image;
  }


  public void setImage (String image)
  {
    this.image = image;
  }



  public LocalizedString getToolTip()
  {
    return toolTip;
  }


  public void setToolTip (LocalizedString toolTip)
  {
    this.toolTip = toolTip;
  }



  public String getAction()
  {
    return action;
  }


  public void setAction (String action)
  {
    this.action = action;
  }

  
  /**
   * Both arguments are ignored, so subclasses that do not override this show their cell on every
   * row.
   */
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    // Default: Not absent
    
    return false;
  }

  
  @Override
  public boolean isTimeColumn ()
  {
    return false;
  }
  
  
}

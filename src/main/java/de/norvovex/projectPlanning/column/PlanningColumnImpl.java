/*
 * Implements a planning column bound to one field of a DocumentTemplate. Values are read from and
 * written to the Document behind a DocumentBasedEntity. Defaults and field properties come from
 * the template. Display behaviour (absence, locking, read-only, text width) comes from flags held
 * on the instance. The overloads that take PlanningColumns or a DocumentEntityFactory pass the
 * work to EntityUtils, while getValue(Entity) and setValue(Entity, Value) go straight to the
 * document. The time-column flag is fixed once in the constructor from the template.
 */
package de.norvovex.projectPlanning.column;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.config.EntityUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PlanningColumnImpl implements PlanningColumn, Serializable
{
  private static final long serialVersionUID = 1L;
  
  private DocumentTemplate template;
  
  private String field;

  private int index;

  private String sort;

  private LocalizedString caption;
  
  private boolean visible = true;
  
  /**
   * Raw set of entity types that supports() tests with contains(), so getAbsent hides the column
   * for any type not in it.
   */
  private Set entityTypes;
  
  private boolean readOnly = false;
  
  private boolean locked = false;
  
  /**
   * -1 means no width was set; tuneComponent applies a width only when this differs from -1.
   */
  private int textColumns = -1;
  
  private boolean timeColumn = false;


  public PlanningColumnImpl (DocumentTemplate template, String field, 
      int index, String sort, LocalizedString caption, Set entityTypes)
  {
    this.template = template;
    
    this.field = field;
    this.index = index;
    this.sort = sort;
    this.caption = caption;
    this.entityTypes = entityTypes;
    
    // The constructor reads template.getField(field) directly, so the template must define this
    // field when the column is built.
    Value subType = template.getField (field).getProperty ("SubType");
    
    // Only a SubType property whose string is exactly "DURATION" makes this a time column; a
    // missing property leaves it false.
    timeColumn = subType != null && subType.stringValue().equals ("DURATION");
  }


  @Override
  public Value getValue (Entity entity)
  {
    
    // The cast requires a DocumentBasedEntity; any other Entity fails with ClassCastException
    // before the field is checked.
    Document document = ((DocumentBasedEntity)entity).getDocument();
    
    if (document.has (field))
    {
      return document.get (field);
    }
    else
    {
      // A document without the field is an error here rather than falling back to newValue().
      throw new RuntimeException 
          ("Cannot load field '" + field + "' from '" + entity + "'");
    }
    
  }
  

  @Override
  public Value newValue()
  {
    // Wraps the template default in a new Value each call, so callers get a separate Value object
    // per call.
    return new Value (template.getField (field).getDefaultValue());
  }


  @Override
  public void setValue (Entity entity, Value value)
  {
    ((DocumentBasedEntity)entity).getDocument().set (field, value);
  }


  @Override
  public String getField()
  {
    return field;
  }


  public int getIndex()
  {
    return index;
  }


  public String getSort()
  {
    return sort;
  }


  public boolean supports (EntityType et)
  {
    return entityTypes.contains (et);
  }

  
  
  // View column:
  


  public byte getType()
  {
    return 3;
  }


  public LocalizedString getCaption()
  {
    return caption;
  }


  public boolean getVisible()
  {
    return visible;
  }


  public void setVisible (boolean visible)
  {
    this.visible = visible;
  }


  @Override
  public String getImage (Entity data)
  {
    return null;
  }



  public LocalizedString getToolTip()
  {
    return null;
  }



  public String getAction()
  {
    return null;
  }



  public boolean getAbsent (Entity data, boolean lineGroup)
  {
    // An absent cell is when the column is not supported by the given entity
    
    boolean absent = true;
    
    // Example: a supported JOB on the first line of its group is shown; the same job on a later
    // line is absent. A supported process is shown. A null entity or an unsupported type stays
    // absent.
    if (data != null && supports (data.getEntityType()))
    {
      if (data.getEntityType() == EntityType.JOB)
      {
        // For jobs, only the first line of a group shows the column
        
        if (lineGroup)
        {
          // First of group => show:
          
          absent = false;
        }
        else
        {
          // Not first of group => don't show:
          
          absent = true;
        }
      }
      else
      {
        // Other entities => show column
        
        absent = false;
      }
    }
    
    return absent;
  }
  
  
  public String getLocalizedValue (Entity entity, PlanningColumns columns)
  {
    return EntityUtils.getLocalizedValue (entity, getField(), columns);
  }
  
  
  public Value getValue (Entity entity, PlanningColumns columns)
  {
    return EntityUtils.getValue (entity, getField(), columns);
  }
  
  
    
  @Override
  public void tuneComponent (ViewComponent component, Document vars)
  {
    // Both conditions are needed: a width must have been set, and only a FieldComponent can take
    // it; other components are left as they are.
    if (textColumns != -1 && component instanceof FieldComponent)
    {
      ((FieldComponent)component).setTextColumns (textColumns);
    }
  }



  /**
   * This overload always passes false for newEntity; callers that know the entity is new must use
   * the five-argument overload.
   */
  @Override
  public void setValue (DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns rules)
  {
    // At this point, we don't know whether the entity is a new entity
    
    EntityUtils.setValue (factory, entity, getField(), value, rules, false);
  }


  @Override
  public void setValue (DocumentEntityFactory factory, Entity entity, Value value, 
    PlanningColumns rules, boolean newEntity)
  {
    EntityUtils.setValue (factory, entity, getField(), value, rules, newEntity);
  }

  

  @Override
  public boolean isReadOnly (Entity entity, boolean lineGroup)
  {
    // The entity and lineGroup arguments are ignored; every row gets the same flag set through
    // setReadOnly.
    return readOnly;
  }

  

  /** Marks the column as read-only */
  
  public void setReadOnly (boolean readOnly)
  {
    this.readOnly = readOnly;
  }
  
  

  @Override
  public boolean getLocked (Entity entity, boolean lineGroup, 
      byte caption, boolean editingForSave)
  {
    // All arguments are ignored; the result is only the flag set through setLocked.
    return locked;
  }

  
  
  /** Marks the column as locked */
  
  public void setLocked (boolean locked)
  {
    this.locked = locked;
  }
    

  
  @Override
  public String getFieldName()
  {
    return field;
  }



  @Override
  public int getTextColumns()
  {
    return textColumns;
  }




  @Override
  public void setTextColumns (int textColumns)
  {
    this.textColumns = textColumns;
  }
  
  
  
  @Override
  public void tuneField (Document vars, String name)
  {
    // Copies every property of the template field onto vars under the given name, overwriting
    // same-named properties there. Keys are cast to String and values to Value.
    Map propertiesMap = template.getField (field).getPropertiesMap();
    
    Iterator i = propertiesMap.entrySet().iterator();
    
    while (i.hasNext())
    {
      Map.Entry e = (Map.Entry) i.next();
      
      vars.setProperty (name, (String)e.getKey(), (Value) e.getValue());
    }
  }



  @Override
  public boolean isTimeColumn ()
  {
    return timeColumn;
  }
  
  
  
}

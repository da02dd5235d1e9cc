/*
 * Finds where an entity keeps a plan view field, then reads or writes it there. getColumn decides
 * whether a configured planning column handles the field; otherwise getDocument picks the document
 * and getFieldName maps the field to the name used inside it. getValue, getLocalizedValue and
 * setValue all follow this same order, so a value read for a cell is written back to the same
 * place. newValue supplies a typed empty value when nothing is stored.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.column.PlanningColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * Reads and writes the plan view fields of entities.
 *
 * A field with a configured planning column that supports the entity's type is handled by that
 * column. Any other field is read from and written to the entity's document: a document based
 * entity's own document, or for a process its Process document, else the document of its first
 * job. Projects keep the planning fields under their own names (ProjectBeginDatePlanning,
 * ProjectEndDatePlanning, ProjectTimePlanning) and a milestone keeps its date in Date.
 */
public class EntityUtils
{

  /**
   * The entity's value of the field. A field its document does not hold gives a new empty value.
   */
  public static Value getValue (Entity entity, String field, PlanningColumns columns)
  {
    // A usable column takes precedence. The document path is reached only when no column is
    // configured, the entity type is unsupported, or the document lacks the column's field.
    PlanningColumn column = getColumn (entity, field, columns);
    
    if (column != null)
    {
      return column.getValue (entity);
    }
    
    Document document = getDocument (entity, field);
    String name = getFieldName (entity, field);
    
    // A missing document or field is not an error when reading. Example: a process with no Process
    // document and no jobs has no document, so the result is newValue of the field.
    if (document != null && document.has (name))
    {
      return document.getValue (name);
    }
    
    return newValue (field);
  }
  
  
  /**
   * The entity's value of the field as text for the user, "" if its document does not hold the
   * field.
   */
  public static String getLocalizedValue (Entity entity, String field, PlanningColumns columns)
  {
    PlanningColumn column = getColumn (entity, field, columns);
    
    Document document;
    String name;
    
    if (column != null)
    {
      // getColumn only returns a column for document based entities, so this cast holds. The text
      // is read from the column's field in the entity's own document, not through the column.
      document = ((DocumentBasedEntity)entity).getDocument();
      name = column.getField();
    }
    else
    {
      document = getDocument (entity, field);
      name = getFieldName (entity, field);
    }
    
    if (document != null && document.has (name))
    {
      String text = document.getLocalizedValue (name);
      
      // A null localized text becomes an empty string, so this method never returns null.
      return text != null ? text : "";
    }
    
    return "";
  }
  
  
  /**
   * Sets the entity's field. An existing entity is only changed if the value differs, so an
   * unchanged cell does not mark the document as changed; a new entity takes every value. The
   * entities carry their documents, so the factory is not needed to reach them; a process's own
   * Process document is saved at once.
   */
  public static void setValue (DocumentEntityFactory factory, Entity entity, String field, Value value,
      PlanningColumns columns, boolean newEntity)
  {
    PlanningColumn column = getColumn (entity, field, columns);
    
    if (column != null)
    {
      if (newEntity || !same (column.getValue (entity), value))
      {
        column.setValue (entity, value);
      }
      
      // A column handled the field, so the document path and the process save below are skipped.
      return;
    }
    
    Document document = getDocument (entity, field);
    String name = getFieldName (entity, field);
    
    // Unlike reading, writing needs an existing field: a missing document or field throws instead
    // of being created.
    if (document == null || !document.has (name))
    {
      throw new RuntimeException 
          ("Cannot store field '" + field + "' in '" + entity + "'");
    }
    
    if (newEntity || !same (document.getValue (name), value))
    {
      document.setValue (name, value);
      // a process's Process document belongs to no entity that is saved later: it is saved here
      if (entity instanceof Process && document.getType().equals ("Process"))
      {
        try
        {
          // Checked save failures are wrapped in a RuntimeException, so callers need no throws
          // clause.
          document.save (true, false);
        }
        catch (Exception ex)
        {
          throw new RuntimeException (ex);
        }
      }
    }
  }
  
  
  /**
   * A new empty value of the kind the field holds: a number for times and prices, a flag, a
   * date, a link, a list, or else a text.
   */
  public static Value newValue (String field)
  {
    // A null field and any field not listed keep type 0; the chosen byte goes to the Value
    // constructor. Example: ExternalDayRate gives 2, Date gives 4, Description gives 0.
    byte type = 0;
    
    if (field == null)
    {
      type = 0;
    }
    else if (field.equals ("EstimatedTime") || field.equals ("ProjectTimePlanning")
        || field.equals ("BudgetTime") || field.equals ("CalculatedTime")
        || field.equals ("TargetTime") || field.equals ("ExternalDayRate")
        || field.equals ("ExternalPrice2") || field.equals ("InternalPrice")
        || field.equals ("HourlyPriceBonus") || field.equals ("OccupationPrice"))
    {
      type = 2;
    }
    else if (field.equals ("AutomatedReleaseForTimeTracker") || field.equals ("HasProjectPlannings"))
    {
      type = 3;
    }
    else if (field.equals ("BeginDatePlanning") || field.equals ("EndDatePlanning")
        || field.equals ("ProjectBeginDatePlanning") || field.equals ("ProjectEndDatePlanning")
        || field.equals ("Date"))
    {
      type = 4;
    }
    else if (field.equals ("JobModules") || field.equals ("OccupationSkillLevels"))
    {
      type = 7;
    }
    else if (field.equals ("Unit") || field.equals ("Employee") || field.equals ("Project")
        || field.equals ("Process"))
    {
      type = 8;
    }
    
    return new Value (type);
  }
  
  
  /**
   * The configured column of the field if it can serve the entity: the entity is document based,
   * its type is supported and its document holds the field.
   */
  private static PlanningColumn getColumn (Entity entity, String field, PlanningColumns columns)
  {
    // Entities that are not document based never get a column, so a Process that is not document
    // based always goes through getDocument.
    if (columns == null || entity == null || !(entity instanceof DocumentBasedEntity))
    {
      return null;
    }
    
    PlanningColumn column = columns.get (field);
    
    if (column != null && column.supports (entity.getEntityType())
        && ((DocumentBasedEntity)entity).getDocument().has (column.getField()))
    {
      return column;
    }
    
    return null;
  }
  
  
  /**
   * The name under which the entity's document keeps the field.
   */
  private static String getFieldName (Entity entity, String field)
  {
    // Only projects and milestones rename fields, and for them field must not be null. Example:
    // EstimatedTime on a project becomes ProjectTimePlanning, EndDatePlanning on a milestone
    // becomes Date, and the fields of jobs and processes keep their names.
    if (entity.getEntityType() == EntityType.PROJECT)
    {
      if (field.equals ("EstimatedTime"))
      {
        return "ProjectTimePlanning";
      }
      if (field.equals ("BeginDatePlanning"))
      {
        return "ProjectBeginDatePlanning";
      }
      if (field.equals ("EndDatePlanning"))
      {
        return "ProjectEndDatePlanning";
      }
    }
    else if (entity.getEntityType() == EntityType.MILESTONE)
    {
      if (field.equals ("BeginDatePlanning") || field.equals ("EndDatePlanning"))
      {
        return "Date";
      }
    }
    
    return field;
  }
  
  
  /**
   * The document that holds the entity's fields. For a process this is its Process document,
   * looked up by the process id; with the data view service active only the field
   * AutomatedReleaseForTimeTracker is kept there, and only if the Process template has it.
   * Otherwise, or if there is no such document, the first job's document is used.
   */
  private static Document getDocument (Entity entity, String field)
  {
    // A document based entity always uses its own document whatever the field, so the process
    // lookup below serves only processes that are not document based.
    if (entity instanceof DocumentBasedEntity)
    {
      return ((DocumentBasedEntity)entity).getDocument();
    }
    
    if (entity instanceof Process)
    {
      Process process = (Process) entity;
      Application app = process.getApplication();
      Document doc = null;
      
      // Example: with the data view service active, EstimatedTime skips the Process document and
      // goes straight to the first job.
      boolean processDocument = !DataViewServiceImpl.isGloballyActive();
      
      if (!processDocument && field.equals ("AutomatedReleaseForTimeTracker"))
      {
        DocumentTemplate template = app.getTemplate ("Process");
        
        processDocument = template != null && template.hasValue ("AutomatedReleaseForTimeTracker");
      }
      
      if (processDocument)
      {
        // The Process document is reached through a link built from the process id; a failed
        // lookup counts as no document, so the job fallback applies.
        DocumentLink pl = new DocumentLink ("Default", "Process", new Value (entity.getId()));
        
        try
        {
          doc = app.getDocument (pl);
        }
        catch (Exception e)
        {
          doc = null;
        }
      }
      
      EntityList jobs = process.getJobs();
      
      // The fallback runs only when no Process document was found and the first job is document
      // based. Otherwise the result stays null, which getValue treats as an empty value and
      // setValue as an error.
      if (doc == null && jobs.size() > 0 && jobs.get (0) instanceof DocumentBasedEntity)
      {
        doc = ((DocumentBasedEntity)jobs.get (0)).getDocument();
      }
      
      return doc;
    }
    
    return null;
  }
  
  
  /**
   * Null-aware equality: two nulls count as the same, while a null and a value do not.
   */
  private static boolean same (Value a, Value b)
  {
    return a == null ? b == null : a.equals (b);
  }

}

/*
 * Redirects every read and write from a process with a single job to that job, through getJob, and
 * passes any other entity to EntityUtils unchanged. getAbsent hides the cells where no single job
 * stands behind the line.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * Field column whose value belongs to the job. A process with a single job shares its line with
 * that job, so the process cell shows and edits the job's value. Projects, milestones and
 * processes with several jobs have no cell.
 */
public class JobBasedColumn extends SimpleFieldColumn
{

  /**
   * A null entity shows the cell.
   */
  @Override
  public boolean getAbsent (Entity et, boolean firstLine)
  {
    // Example: a process with two jobs, a project or a milestone has no cell, while a job or a
    // process with zero or one job has one.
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
  public String getLocalizedValue (Entity entity, PlanningColumns columns)
  {
    return EntityUtils.getLocalizedValue (getJob (entity), getField(), columns);
  }
  
  
  @Override
  public Value getValue (Entity entity, PlanningColumns columns)
  {
    return EntityUtils.getValue (getJob (entity), getField(), columns);
  }
  
  
  @Override
  public void setValue (DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns)
  {
    // This shorter form treats the entity as existing, so an unchanged value is not written.
    EntityUtils.setValue (factory, getJob (entity), getField(), value, columns, false);
  }
  
  
  @Override
  public void setValue (DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns,
      boolean newEntity)
  {
    EntityUtils.setValue (factory, getJob (entity), getField(), value, columns, newEntity);
  }
  
  
  /**
   * The sole job of a process, else the entity itself.
   */
  protected Entity getJob (Entity entity)
  {
    // A process with no jobs or with several jobs is returned as itself, so EntityUtils reads it
    // from its Process document or its first job's document.
    if (entity != null && entity.getEntityType() == EntityType.PROCESS)
    {
      EntityList jobs = ((Process)entity).getJobs();
      
      if (jobs.size() == 1)
      {
        return jobs.get (0);
      }
    }
    
    return entity;
  }
  
}

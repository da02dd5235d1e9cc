/*
 * Keeps the configuration's entities in row order, with one tracked time per row read once at
 * construction. Every other figure is recomputed on each call from the job documents' fields.
 * Edits write straight into the job documents and remember the job; save later stores only the
 * remembered jobs.
 */
package de.norvovex.tracking.progress.base;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Process;
import de.norvovex.tracking.progress.ProgressTrackerConfig;
import de.norvovex.tracking.progress.ProgressTrackerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress of the entities of a ProgressTrackerConfig. A job's estimated time is its field
 * EstimatedTime, its time to completion the field TimeToCompletion, its tracked time the sum of
 * its time bits; a process sums its jobs. Progress is tracked / (tracked + time to completion),
 * or tracked / estimated without a time to completion.
 */
public class ProgressTrackerModelImpl implements ProgressTrackerModel {

  /**
   * entities and tracked are parallel lists: index i of each describes row i.
   */
  private List<Entity> entities = new ArrayList<Entity>();
  private List<Double> tracked = new ArrayList<Double>();
  /**
   * Jobs whose TimeToCompletion was written since the last save, each held at most once.
   */
  private List<Job> changed = new ArrayList<Job>();


  /**
   * Reads the tracked times of all entities once.
   */
  public ProgressTrackerModelImpl( ProgressTrackerConfig config ) {
    // A null entity list leaves the model with zero rows.
    List list = config.getEntities();
    for( int i = 0; list != null && i < list.size(); i++ ) {
      Entity entity = (Entity) list.get( i );
      entities.add( entity );
      // Tracked time is fixed here, so time booked later shows only in a new model. A process
      // takes getActualTime; any other entity gets 0.
      if( entity instanceof Job )
        tracked.add( Double.valueOf( ( (Job) entity ).findTrackedTime() ) );
      else if( entity instanceof Process )
        tracked.add( Double.valueOf( ( (Process) entity ).getActualTime() ) );
      else
        tracked.add( Double.valueOf( 0 ) );
    }
  }


  /**
   * A job yields itself and a process yields its jobs in getJobs order. Anything else yields an
   * empty list, which makes its estimate 0 and its time to completion null.
   */
  private List<Job> jobsOf( Entity entity ) {
    List<Job> jobs = new ArrayList<Job>();
    if( entity instanceof Job ) {
      jobs.add( (Job) entity );
    }
    else if( entity instanceof Process ) {
      for( int i = 0; ( (Process) entity ).getJobs() != null && i < ( (Process) entity ).getJobs().size(); i++ )
        jobs.add( ( (Process) entity ).getJobs().getEntity( i ) );
    }
    return jobs;
  }


  /**
   * Separates no value, meaning a missing field or a null value, from 0 hours.
   */
  private static Double hours( Document document, String field ) {
    if( ! document.hasValue( field ) || document.getValue( field ).isNull() )
      return null;
    return Double.valueOf( document.doubleValue( field ) );
  }


  public int getRowCount() {
    return entities.size();
  }


  public Entity getEntity( int row ) {
    return entities.get( row );
  }


  public String getCaption( int row ) {
    return entities.get( row ).getCaption( false );
  }


  public double getEstimatedTime( int row ) {
    double result = 0;
    for( Job job : jobsOf( entities.get( row ) ) ) {
      Double estimated = hours( job.getDocument(), "EstimatedTime" );
      if( estimated != null )
        result += estimated.doubleValue();
    }
    return result;
  }


  public double getTrackedTime( int row ) {
    return tracked.get( row ).doubleValue();
  }


  /**
   * Returns null only when no job has a value, and jobs without one add nothing. For example, jobs
   * with 3, none and 2 hours give 5.
   */
  public Double getTimeToCompletion( int row ) {
    Double result = null;
    for( Job job : jobsOf( entities.get( row ) ) ) {
      Double rest = hours( job.getDocument(), "TimeToCompletion" );
      if( rest != null )
        result = Double.valueOf( ( result == null ? 0 : result.doubleValue() ) + rest.doubleValue() );
    }
    return result;
  }


  public boolean isEditable( int row ) {
    return entities.get( row ) instanceof Job && ! isClosed( row );
  }


  public void setTimeToCompletion( int row, Double hours ) {
    if( ! isEditable( row ) )
      return;
    Job job = (Job) entities.get( row );
    Double old = getTimeToCompletion( row );
    // An unchanged value, including null to null, neither touches the document nor marks the job.
    if( old == null ? hours == null : old.equals( hours ) )
      return;
    job.getDocument().setValue( "TimeToCompletion", hours == null ? new Value( (byte) 2 ) : new Value( hours.doubleValue() ) );
    if( ! changed.contains( job ) )
      changed.add( job );
  }


  /**
   * For example, tracked 6 with 2 hours to completion gives 75. Without a time to completion,
   * tracked 10 against an estimate of 8 gives 125, so results above 100 are possible. A zero
   * denominator gives null.
   */
  public Double getProgress( int row ) {
    double done = getTrackedTime( row );
    Double rest = getTimeToCompletion( row );
    if( rest != null ) {
      if( done + rest.doubleValue() == 0 )
        return null;
      return Double.valueOf( 100 * done / ( done + rest.doubleValue() ) );
    }
    double estimated = getEstimatedTime( row );
    if( estimated == 0 )
      return null;
    return Double.valueOf( 100 * done / estimated );
  }


  public boolean isClosed( int row ) {
    Entity entity = entities.get( row );
    if( entity instanceof Job )
      return ( (Job) entity ).isClosed();
    if( entity instanceof Process )
      return ( (Process) entity ).getIsClosed();
    return false;
  }


  public void save() throws Exception {
    for( Job job : changed )
      job.getDocument().save( true );
    // If a document save throws, the list is not cleared, so the next save writes every remembered
    // job again.
    changed.clear();
  }

}

/*
 * Groups Job entities into one process that has no document of its own. Process.load queries all
 * Job documents with a given ProcessId, wraps each one in a Job and adds it to an EntityListImpl
 * that reports additions back to this process; Job.getProcess calls load, optionally through an
 * EntityCache. Planning dates are the earliest begin and latest end among the jobs, and tracking
 * and actual time are aggregated over them. Writes such as the dates, save, remove and reload go
 * to every job in turn. Id, caption, project, responsible and state come from the first job, so
 * the list order decides them, and the cached entity address is reset whenever the list changes.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.model.Container;
import de.norvovex.pmkernel.model.EntityListImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A process: the jobs of a project that share one ProcessId (e.g. the same task done by several
 * employees). It has no document of its own; dates, state and fields come from its jobs, the
 * first job standing for the process where one document is needed.
 */
public class Process extends EntityBase implements Container {


    /**
     * Used for the application, for find to load other processes, and for the datastore name in
     * createLink.
     */
    private Datastore datastore;


    /**
     * Null until setJobs is called. Every loop checks for null, so a process without a list
     * behaves like an empty one: no dates, 0 hours, and closed.
     */
    private EntityList<Job> jobs;


    public Process( Datastore datastore )
    {
        this.datastore = datastore;
    }


    /**
     * Builds the process of the given id from all Job documents with that ProcessId.
     */
    static Process load( Application application, Datastore datastore, String processId )
    {
        Process process = new Process( datastore );
        // The process is the container of its list, so each add below calls notifyAdd and resets
        // the cached address.
        EntityList<Job> jobs = new EntityListImpl<Job>( process );
        Query query = Query.create( false, "Job" );
        query.add( Query.exp( "ProcessId", "=", new Value( processId ) ) );
        // If the query fails, the error is logged and the process keeps whatever jobs were added,
        // possibly none, so callers get a process instead of an exception.
        try {
            CollectionDocument result = application.performQuery( query );
            // No sorting is set, so which job ends up first, and with it the id and caption,
            // follows the order in which the query returns the documents.
            for ( int i = 0; i < result.getDocumentCount(); i++ )
                jobs.add( new Job( result.getDocument( i ) ) );
        } catch( Exception ex ) {
            application.log( ex );
        }
        process.setJobs( jobs );
        return process;
    }


    public EntityList<Job> getJobs()
    {
        return jobs;
    }


    /**
     * The jobs are held by the process itself, so the cache is not needed here.
     */
    public EntityList<Job> getJobs( EntityCache entityCache )
    {
        return getJobs();
    }


    public void setJobs( EntityList<Job> jobs )
    {
        this.jobs = jobs;
    }


    private Job getFirstJob()
    {
        // Null for both a missing and an empty list; all first-job getters then return null or
        // false.
        return ( jobs == null || jobs.size() == 0 ) ? null : jobs.getEntity( 0 );
    }


    /**
     * The document of the first job; it carries the process fields (ProcessId, Process link).
     */
    public Document getDocument()
    {
        Job job = getFirstJob();
        return job == null ? null : job.getDocument();
    }


    public Application getApplication()
    {
        return datastore.getApplication();
    }


    @Override
    public EntityType getEntityType()
    {
        return EntityType.PROCESS;
    }


    @Override
    public String getId()
    {
        // A process without jobs has a null id, so its address is PROCESS with a null id.
        Job job = getFirstJob();
        return job == null ? null : job.getProcessId();
    }


    /**
     * The caption of the first job's document without the employee part: its Description, or the
     * process id when there is none.
     */
    @Override
    public String getCaption( boolean includeType )
    {
        Job job = getFirstJob();
        String caption = null;
        // With a Description of "Design", this returns "Process Design" when includeType is set.
        // With an empty or missing Description, the id takes its place, e.g. "Process 42" for id
        // 42.
        if ( job != null && job.getDocument().hasValue( "Description" ) )
            caption = job.getDocument().stringValue( "Description" );
        if ( caption == null || caption.length() == 0 )
            caption = getId();
        return ( includeType ? getEntityType().toString() + " " : "" ) + caption;
    }


    public Project getProject()
    {
        Job job = getFirstJob();
        return job == null ? null : job.getProject();
    }


    public Date getBeginDatePlanning()
    {
        // Jobs without a begin are ignored, and if no job has one, the result is null. Begins on
        // day 3, day 1 and none give day 1.
        Date result = null;
        for ( int i = 0; jobs != null && i < jobs.size(); i++ ) {
            Date begin = jobs.getEntity( i ).getBeginDatePlanning();
            if ( begin != null && ( result == null || begin.before( result ) ) )
                result = begin;
        }
        return result;
    }


    public Date getEndDatePlanning()
    {
        // Mirrors the begin: the latest non-null end wins, so ends on day 5 and day 8 give day 8.
        Date result = null;
        for ( int i = 0; jobs != null && i < jobs.size(); i++ ) {
            Date end = jobs.getEntity( i ).getEndDatePlanning();
            if ( end != null && ( result == null || end.after( result ) ) )
                result = end;
        }
        return result;
    }


    /**
     * Sets the planned begin of every job of the process.
     */
    public void setBeginDatePlanning( Date begin )
    {
        // Overwrites every job's own begin with the same date; nothing is stored until save.
        for ( int i = 0; jobs != null && i < jobs.size(); i++ )
            jobs.getEntity( i ).setBeginDatePlanning( begin );
    }


    /**
     * Sets the planned end of every job of the process.
     */
    public void setEndDatePlanning( Date end )
    {
        for ( int i = 0; jobs != null && i < jobs.size(); i++ )
            jobs.getEntity( i ).setEndDatePlanning( end );
    }


    public PersonDayTime getStartTimepoint()
    {
        Date begin = getBeginDatePlanning();
        // Same 0.0 and 1.0 convention as in Job, applied to the aggregated dates.
        return begin == null ? null : new PersonDayTime( begin, 0.0 );
    }


    public PersonDayTime getEndTimepoint()
    {
        Date end = getEndDatePlanning();
        return end == null ? null : new PersonDayTime( end, 1.0 );
    }


    public Date findFirstTracking()
    {
        Date result = null;
        for ( int i = 0; jobs != null && i < jobs.size(); i++ ) {
            // Each job runs its own TimeBit query, so this costs one query per job.
            Date first = jobs.getEntity( i ).findFirstTracking();
            if ( first != null && ( result == null || first.before( result ) ) )
                result = first;
        }
        return result;
    }


    public Date findLastTracking()
    {
        Date result = null;
        for ( int i = 0; jobs != null && i < jobs.size(); i++ ) {
            Date last = jobs.getEntity( i ).findLastTracking();
            if ( last != null && ( result == null || last.after( result ) ) )
                result = last;
        }
        return result;
    }


    /**
     * Time tracked on all jobs of the process.
     */
    public double getActualTime()
    {
        double result = 0;
        // One query per job; a job whose query fails adds 0.
        for ( int i = 0; jobs != null && i < jobs.size(); i++ )
            result += jobs.getEntity( i ).findTrackedTime();
        return result;
    }


    /**
     * A process is closed when all its jobs are closed.
     */
    public boolean getIsClosed()
    {
        for ( int i = 0; jobs != null && i < jobs.size(); i++ ) {
            if ( !jobs.getEntity( i ).isClosed() )
                return false;
        }
        // Also true for a process without jobs, since no job is found open.
        return true;
    }


    public boolean getHasResponsible()
    {
        // Only the first job's Responsible is checked, not the others.
        Job job = getFirstJob();
        return job != null && job.getHasResponsible();
    }


    public Employee getResponsible()
    {
        Job job = getFirstJob();
        return job == null ? null : job.getResponsible();
    }


    /**
     * The periods between the process start and end that no job of the process covers.
     */
    public Ranges<PersonDayTime> getBreaks()
    {
        List<Job> planned = new ArrayList<Job>();
        for ( int i = 0; jobs != null && i < jobs.size(); i++ ) {
            Job job = jobs.getEntity( i );
            // Jobs missing either timepoint cannot bound a gap and are skipped.
            if ( job.getStartTimepoint() != null && job.getEndTimepoint() != null )
                planned.add( job );
        }
        // Sorting by start lets one pass over the jobs find all gaps.
        Collections.sort( planned, new Comparator<Job>() {
            @Override
            public int compare( Job job1, Job job2 ) {
                return job1.getStartTimepoint().compareTo( job2.getStartTimepoint() );
            }
        } );

        Ranges<PersonDayTime> breaks = new Ranges<PersonDayTime>();
        // Latest end seen so far. With jobs A from day 1 to day 3, B from day 2 to day 5 and C
        // from day 7 to day 8: B starts before the end of day 3, so there is no gap, and coverage
        // extends to the end of day 5. C starts later than that, so one gap from the end of day 5
        // to the start of day 7 is added, with both ends inclusive. Touching or overlapping jobs
        // add no gap.
        PersonDayTime coveredUntil = null;
        for ( Job job : planned ) {
            PersonDayTime start = job.getStartTimepoint();
            if ( coveredUntil != null && start.compareTo( coveredUntil ) > 0 ) {
                Range<PersonDayTime> gap = new SimpleRange( coveredUntil, true, start, true );
                breaks.add( gap );
            }
            PersonDayTime end = job.getEndTimepoint();
            // Coverage only grows, so a job lying inside an earlier one does not shorten it.
            if ( coveredUntil == null || end.compareTo( coveredUntil ) > 0 )
                coveredUntil = end;
        }
        return breaks;
    }


    @Override
    public void notifyAdd( EntityList list, int index, Entity entity )
    {
        // The id and caption come from the first job, so the address is built again.
        entityAddress = null;
    }


    @Override
    public void notifyRemove( EntityList list, int index, Entity entity )
    {
        // The same reset as on add is needed, because removing the first job changes the id and
        // caption.
        entityAddress = null;
    }


    @Override
    public DocumentValidity checkValid()
    {
        // Always null, so a process always counts as valid.
        return null;
    }


    /**
     * Finds the process of the given id in the same datastore.
     */
    @Override
    public Entity find( String id )
    {
        // Runs a new Job query on every call; no cache is used here.
        return load( getApplication(), datastore, id );
    }


    /**
     * Saves every job of the process.
     */
    @Override
    public void save() throws ApplicationException, DatastoreException
    {
        // Saves in list order. If one save throws, the later jobs stay unsaved while the earlier
        // ones are already stored.
        for ( int i = 0; jobs != null && i < jobs.size(); i++ )
            jobs.getEntity( i ).save();
    }


    /**
     * Removes every job of the process.
     */
    @Override
    public void remove() throws ApplicationException, DatastoreException
    {
        // Removes in list order, with the same partial outcome as save when one remove throws.
        for ( int i = 0; jobs != null && i < jobs.size(); i++ )
            jobs.getEntity( i ).remove();
    }


    @Override
    public void reload() throws DatastoreException
    {
        for ( int i = 0; jobs != null && i < jobs.size(); i++ )
            jobs.getEntity( i ).reload();
    }


    /**
     * Link to the Process document with the process id as key.
     */
    @Override
    public DocumentLink createLink()
    {
        // Uses the datastore's name and the id taken from the first job as the key value.
        return new DocumentLink( datastore.getName(), "Process", new Value( getId() ) );
    }


    @Override
    public LocalizedString getStateValue()
    {
        Job job = getFirstJob();
        // The state is that of the first job only.
        return job == null ? null : job.getStateValue();
    }


    @Override
    public Color getStateColor()
    {
        Job job = getFirstJob();
        return job == null ? null : job.getStateColor();
    }


    public String debug()
    {
        // Caption with type, followed by the aggregated planned begin and end.
        return toString() + " " + getBeginDatePlanning() + " - " + getEndDatePlanning();
    }
}

/*
 * Wraps a Job document as an entity and reads and writes its fields by name. The project,
 * employee, responsible and occupation links are followed through DocumentEntities.follow and
 * wrapped in new objects on every call. Tracking figures come from a TimeBit query on this job's
 * link, sorted by Date, which findFirstTracking, findLastTracking and findTrackedTime each run
 * anew. A failed query is logged and reads as no tracking. getProcess groups jobs by ProcessId
 * through Process.load and can use an EntityCache to avoid repeated queries.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.document.DocumentEntities;
import de.norvovex.pmkernel.document.DocumentEntity;
import de.norvovex.pmkernel.document.EmployeeDocument;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.util.Date;

/**
 * A job: the work of one employee on a project, over a Job document. Its planning period is
 * BeginDatePlanning to EndDatePlanning; the time tracked on it is held in TimeBit documents that
 * link it in their Job field.
 */
public class Job extends DocumentEntity {


    /**
     * DocumentEntity keeps the document, and every getter and setter here reads it directly.
     */
    public Job( Document document )
    {
        super( document );
    }


    @Override
    public EntityType getEntityType()
    {
        return EntityType.JOB;
    }


    public Date getBeginDatePlanning()
    {
        // A missing value gives a null DateTime, which is passed on as a null Date.
        DateTime begin = document.dateTimeValue( "BeginDatePlanning" );
        return begin == null ? null : begin.getTime();
    }


    public void setBeginDatePlanning( Date begin )
    {
        // Only changes the document in memory; nothing is stored until save.
        document.setValue( "BeginDatePlanning", new DateTime( begin ) );
    }


    public Date getEndDatePlanning()
    {
        DateTime end = document.dateTimeValue( "EndDatePlanning" );
        return end == null ? null : end.getTime();
    }


    public void setEndDatePlanning( Date end )
    {
        document.setValue( "EndDatePlanning", new DateTime( end ) );
    }


    /**
     * Start of the first planned day, or null without a planned begin.
     */
    public PersonDayTime getStartTimepoint()
    {
        Date begin = getBeginDatePlanning();
        // A begin on day 4 gives (day 4, 0.0), and an end on day 9 gives (day 9, 1.0), so a
        // one-day job spans that whole day from 0.0 to 1.0.
        return begin == null ? null : new PersonDayTime( begin, 0.0 );
    }


    /**
     * End of the last planned day, or null without a planned end.
     */
    public PersonDayTime getEndTimepoint()
    {
        Date end = getEndDatePlanning();
        return end == null ? null : new PersonDayTime( end, 1.0 );
    }


    public String getProcessId()
    {
        // May be null, in which case getProcess returns null.
        return document.stringValue( "ProcessId" );
    }


    /**
     * The project the job belongs to, or null when the Project link is empty or broken.
     */
    public Project getProject()
    {
        // Follows the link again on each call, so each call returns a new wrapper object.
        Document project = follow( "Project" );
        return project == null ? null : new ProjectDocument( project );
    }


    /**
     * The employee the job is assigned to, or null.
     */
    public Employee getEmployee()
    {
        Document employee = follow( "Employee" );
        return employee == null ? null : new EmployeeDocument( employee );
    }


    public boolean getHasResponsible()
    {
        // Both checks are needed: the field may be missing, or present with a null value; either
        // way there is no responsible.
        return document.hasValue( "Responsible" ) && !document.getValue( "Responsible" ).isNull();
    }


    /**
     * The employee responsible for the job, or null.
     */
    public Employee getResponsible()
    {
        Document employee = follow( "Responsible" );
        return employee == null ? null : new EmployeeDocument( employee );
    }


    /**
     * The job's occupation (the Occupation document), or null.
     */
    public Entity getOccupation()
    {
        Document occupation = follow( "Occupation" );
        // Wrapped as a plain DocumentEntity, so only the generic Entity members are available.
        return occupation == null ? null : new DocumentEntity( occupation );
    }


    /**
     * A job is closed once its Closed date is set.
     */
    public boolean isClosed()
    {
        // Only presence is checked, not the date itself, so a Closed date in the future also
        // counts as closed.
        return document.hasValue( "Closed" ) && !document.getValue( "Closed" ).isNull();
    }


    /**
     * The process of this job: all jobs with the same ProcessId.
     */
    public Process getProcess()
    {
        // Without a cache, every call runs a new Job query through Process.load.
        return getProcess( null );
    }


    /**
     * Like getProcess(), taking the process from the cache when it holds one for the ProcessId,
     * and storing a newly built one there.
     */
    public Process getProcess( EntityCache entityCache )
    {
        String processId = getProcessId();
        if ( processId == null )
            return null;
        // This address matches the one the loaded process gets from its first job's ProcessId, so
        // a process put into the cache is found again under this key.
        EntityAddress address = new EntityAddress( EntityType.PROCESS, processId );
        if ( entityCache != null ) {
            Process cached = (Process) entityCache.get( address );
            if ( cached != null )
                return cached;
        }
        // If the Job query fails, the process is still returned, possibly without any jobs.
        Process process = Process.load( document.getApplication(), document.getDatastore(), processId );
        if ( entityCache != null )
            entityCache.put( process );
        return process;
    }


    /**
     * Date of the earliest TimeBit on this job, or null when nothing was tracked.
     */
    public Date findFirstTracking()
    {
        // Sorted ascending, so index 0 is the earliest TimeBit.
        CollectionDocument timeBits = findTimeBits( true );
        if ( timeBits == null || timeBits.getDocumentCount() == 0 )
            return null;
        return timeBits.getDocument( 0 ).dateTimeValue( "Date" ).getTime();
    }


    /**
     * Date of the latest TimeBit on this job, or null when nothing was tracked.
     */
    public Date findLastTracking()
    {
        CollectionDocument timeBits = findTimeBits( false );
        if ( timeBits == null || timeBits.getDocumentCount() == 0 )
            return null;
        // Sorted descending, so index 0 is the latest: TimeBits on days 2, 5 and 9 give day 2 from
        // findFirstTracking and day 9 here.
        return timeBits.getDocument( 0 ).dateTimeValue( "Date" ).getTime();
    }


    /**
     * Sum of the Time of all TimeBits on this job, in hours.
     */
    public double findTrackedTime()
    {
        // The sort direction does not matter for a sum.
        CollectionDocument timeBits = findTimeBits( true );
        double result = 0;
        if ( timeBits != null ) {
            for ( int i = 0; i < timeBits.getDocumentCount(); i++ ) {
                Document timeBit = timeBits.getDocument( i );
                // TimeBits without a Time are skipped: times of 2.0, none and 1.5 give 3.5.
                if ( timeBit.hasValue( "Time" ) && !timeBit.getValue( "Time" ).isNull() )
                    result += timeBit.doubleValue( "Time" );
            }
        }
        return result;
    }


    private CollectionDocument findTimeBits( boolean ascending )
    {
        Query query = Query.create( false, DocumentType.TIME_BIT );
        // Matches TimeBits whose Job field links to this job's document.
        query.add( Query.exp( "Job", "=", new Value( document.createDocumentLink() ) ) );
        Sorting sorting = new Sorting();
        sorting.sort( "Date", ascending );
        query.setSorting( sorting );
        // Any exception is logged and turned into null, which callers read as no TimeBits, so a
        // failed query yields null dates and 0 hours.
        try {
            return document.getApplication().performQuery( query );
        } catch( Exception ex ) {
            document.getApplication().log( ex );
            return null;
        }
    }


    private Document follow( String field )
    {
        return DocumentEntities.follow( document, field );
    }


    public String debug()
    {
        // Caption with type, followed by the planned begin and end.
        return toString() + " " + getBeginDatePlanning() + " - " + getEndDatePlanning();
    }
}

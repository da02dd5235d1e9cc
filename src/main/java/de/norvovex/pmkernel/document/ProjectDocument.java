/*
 * Presents a Project document as a project entity and builds flat lists of a project tree for
 * display. Getters read the document on every call and setters write into it, so nothing is cached
 * and no save happens here. flatten walks the tree either depth first through flattenDepth or by
 * first gathering all projects with collectProjects. The milestones, jobs and sub-projects come
 * from datastore queries built by findLinking, and each query runs anew on every call. Jobs that
 * share a ProcessId are grouped into Process objects per project.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Customer;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.data.ProjectData;
import de.norvovex.pmkernel.model.EntityListImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Project entity backed by a Project document (key field Project). Sub-projects link their parent
 * in ParentProject, jobs and milestones link the project in Project.
 */
public class ProjectDocument extends ProjectData implements DocumentBasedEntity {


    /**
     * The backing document, shared by all getters and setters and used as the link target in every
     * query.
     */
    private Document document;


    /**
     * Taken from the document at construction; it runs the queries and logs the failures that are
     * turned into null or empty results.
     */
    private Application application;


    public ProjectDocument( Document document )
    {
        this.document    = document;
        this.application = document.getApplication();
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public String getId()
    {
        // The id is the key field Project, the same field that find searches by.
        return document.stringValue( "Project" );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    @Override
    public Date getProjectBeginDatePlanning()
    {
        // An empty field gives null rather than a Date.
        DateTime begin = document.dateTimeValue( "ProjectBeginDatePlanning" );
        return begin == null ? null : begin.getTime();
    }


    @Override
    public void setProjectBeginDatePlanning( Date begin )
    {
        // This writes only the in-memory document; nothing is saved here.
        document.setValue( "ProjectBeginDatePlanning", new DateTime( begin ) );
    }


    @Override
    public Date getProjectEndDatePlanning()
    {
        DateTime end = document.dateTimeValue( "ProjectEndDatePlanning" );
        return end == null ? null : end.getTime();
    }


    @Override
    public void setProjectEndDatePlanning( Date end )
    {
        document.setValue( "ProjectEndDatePlanning", new DateTime( end ) );
    }


    @Override
    public PersonDayTime getStartTimepoint()
    {
        // A missing planning date gives no timepoint. The begin date is passed with 0.0 and the
        // end date with 1.0 as the second PersonDayTime argument.
        Date begin = getProjectBeginDatePlanning();
        return begin == null ? null : new PersonDayTime( begin, 0.0 );
    }


    @Override
    public PersonDayTime getEndTimepoint()
    {
        Date end = getProjectEndDatePlanning();
        return end == null ? null : new PersonDayTime( end, 1.0 );
    }


    @Override
    public String getActive()
    {
        return document.stringValue( "Active" );
    }


    @Override
    public Customer getCustomer()
    {
        // A missing field and a null value both mean no customer, so followLink is only reached
        // with a set link.
        if ( !document.hasValue( "Customer" ) || document.getValue( "Customer" ).isNull() )
            return null;
        try {
            // Any failure to follow the link is logged and turned into null, so callers cannot
            // tell a broken link from an unset customer.
            return new CustomerDocument( document.followLink( "Customer", false ) );
        } catch( Exception ex ) {
            application.log( ex );
            return null;
        }
    }


    @Override
    public boolean getExternal()
    {
        // A missing field counts as false; booleanValue is only read when the field exists.
        return document.hasValue( "External" ) && document.booleanValue( "External" );
    }


    @Override
    public String getTypeCommission()
    {
        // A missing field gives null, whatever stringValue would return.
        return document.hasValue( "TypeCommission" ) ? document.stringValue( "TypeCommission" ) : null;
    }


    /**
     * With sort depth, each project is followed by its milestones, processes (each followed by
     * its jobs when jobs are asked for, then the jobs without a process) or jobs, and then by its
     * sub-projects. Without, the result
     * holds the projects first, then the milestones, processes and jobs.
     */
    @Override
    public List<Entity> flatten( FlatListConfiguration configuration )
    {
        // Example: project P with sub-project S. With sort depth the result is P, P's milestones
        // and jobs, then S, S's milestones and jobs. Without sort depth it is P, S, P's
        // milestones, S's milestones, then all processes, then all jobs.
        List<Entity> result = new ArrayList<Entity>();
        if ( configuration.getSortDepth() ) {
            flattenDepth( configuration, result );
        }
        else {
            List<ProjectDocument> projects = new ArrayList<ProjectDocument>();
            collectProjects( configuration, projects );
            List<Entity> milestones = new ArrayList<Entity>();
            List<Entity> processes = new ArrayList<Entity>();
            List<Entity> jobs = new ArrayList<Entity>();
            for ( ProjectDocument project : projects ) {
                if ( configuration.getIncludeProjects() )
                    result.add( project );
                if ( configuration.hasMilestones() )
                    milestones.addAll( project.findMilestones() );
                // The jobs are queried once per project and serve both the processes and the job
                // list.
                List<Job> projectJobs = project.findJobs();
                if ( configuration.hasProcesses() )
                    processes.addAll( groupProcesses( projectJobs ) );
                if ( configuration.hasJobs() )
                    jobs.addAll( projectJobs );
            }
            result.addAll( milestones );
            result.addAll( processes );
            result.addAll( jobs );
        }
        return result;
    }


    private void flattenDepth( FlatListConfiguration configuration, List<Entity> result )
    {
        // getIncludeProjects only decides whether the project row itself is listed. Descent into
        // sub-projects is governed by hasProjects below.
        if ( configuration.getIncludeProjects() )
            result.add( this );
        if ( configuration.hasMilestones() )
            result.addAll( findMilestones() );
        // Jobs come sorted by BeginDatePlanning, and that order carries into the processes and the
        // job rows.
        List<Job> jobs = findJobs();
        if ( configuration.hasProcesses() ) {
            for ( Process process : groupProcesses( jobs ) ) {
                result.add( process );
                if ( configuration.hasJobs() ) {
                    // Each process is followed directly by its own jobs, in the order they were
                    // added during grouping.
                    for ( int i = 0; i < process.getJobs().size(); i++ )
                        result.add( process.getJobs().getEntity( i ) );
                }
            }
            // Jobs that belong to a process were already listed under it. Only jobs without a
            // ProcessId are appended here, so each job appears once.
            if ( configuration.hasJobs() ) {
                for ( Job job : jobs ) {
                    String processId = job.getProcessId();
                    if ( processId == null || processId.length() == 0 )
                        result.add( job );
                }
            }
        }
        else if ( configuration.hasJobs() ) {
            // Without processes, all jobs follow in query order.
            result.addAll( jobs );
        }
        if ( configuration.hasProjects() ) {
            // Sub-projects come sorted by their Project key, and each appends its whole subtree to
            // the same result list.
            for ( ProjectDocument subProject : findSubProjects() )
                subProject.flattenDepth( configuration, result );
        }
    }


    private void collectProjects( FlatListConfiguration configuration, List<ProjectDocument> projects )
    {
        // This project is always collected; flatten decides separately whether it becomes a row.
        projects.add( this );
        // The projects are collected in pre-order: P, then S1 and everything below it, then S2.
        if ( configuration.hasProjects() ) {
            for ( ProjectDocument subProject : findSubProjects() )
                subProject.collectProjects( configuration, projects );
        }
    }


    /**
     * The jobs grouped into processes by ProcessId, in the order of their first job. Jobs without
     * a ProcessId form no process.
     */
    private List<Process> groupProcesses( List<Job> jobs )
    {
        // A LinkedHashMap keeps the order in which each ProcessId was first seen. Example: jobs
        // J1(A), J2(no id), J3(B), J4(A) give A with J1 and J4, then B with J3.
        Map<String, Process> processes = new LinkedHashMap<String, Process>();
        for ( Job job : jobs ) {
            String processId = job.getProcessId();
            // A null and an empty ProcessId are treated alike, and such jobs join no process.
            if ( processId == null || processId.length() == 0 )
                continue;
            Process process = processes.get( processId );
            if ( process == null ) {
                // The process is passed as the container of its job list, so every job added below
                // is reported to it through notifyAdd.
                process = new Process( document.getDatastore() );
                process.setJobs( new EntityListImpl<Job>( process ) );
                processes.put( processId, process );
            }
            process.getJobs().add( job );
        }
        return new ArrayList<Process>( processes.values() );
    }


    private CollectionDocument findLinking( String type, String field, String sortField )
    {
        // The query finds documents of the given type whose field holds a link to this document.
        Query query = Query.create( false, type );
        query.add( Query.exp( field, "=", new Value( document.createDocumentLink() ) ) );
        if ( sortField != null )
            query.sort( sortField, true );
        try {
            // A failed query is logged and gives null; the find methods turn null into an empty
            // list.
            return application.performQuery( query );
        } catch( Exception ex ) {
            application.log( ex );
            return null;
        }
    }


    private List<Job> findJobs()
    {
        List<Job> result = new ArrayList<Job>();
        CollectionDocument jobs = findLinking( "Job", "Project", "BeginDatePlanning" );
        // The null check in the loop condition makes a failed query yield an empty list.
        for ( int i = 0; jobs != null && i < jobs.getDocumentCount(); i++ )
            result.add( new Job( jobs.getDocument( i ) ) );
        return result;
    }


    private List<MilestoneDocument> findMilestones()
    {
        List<MilestoneDocument> result = new ArrayList<MilestoneDocument>();
        CollectionDocument milestones = findLinking( "Milestone", "Project", "Date" );
        for ( int i = 0; milestones != null && i < milestones.getDocumentCount(); i++ )
            result.add( new MilestoneDocument( milestones.getDocument( i ) ) );
        return result;
    }


    private List<ProjectDocument> findSubProjects()
    {
        List<ProjectDocument> result = new ArrayList<ProjectDocument>();
        // Sub-projects are Project documents whose ParentProject links here.
        CollectionDocument projects = findLinking( "Project", "ParentProject", "Project" );
        for ( int i = 0; projects != null && i < projects.getDocumentCount(); i++ )
            result.add( new ProjectDocument( projects.getDocument( i ) ) );
        return result;
    }


    @Override
    public Entity find( String id )
    {
        // The lookup goes by the Project key through DocumentEntities. A hit is wrapped in a new
        // ProjectDocument, and no hit gives null.
        Document found = DocumentEntities.find( document, "Project", id );
        return found == null ? null : new ProjectDocument( found );
    }
}

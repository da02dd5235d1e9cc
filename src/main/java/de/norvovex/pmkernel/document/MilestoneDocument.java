/*
 * Copies a Milestone document into MilestoneData on construction and on reload, and save() writes
 * a subset of the fields back. fetch clears project, employee, deadlines and timings, and the
 * load* overrides fill them. Project and employee follow link fields, and deadlines resolve the
 * Deadlines collection through DocumentEntityFactory. Timings come from a search of ProjectTiming
 * documents, and instances are shared through the EntityCache when one is given.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ProjectTiming;
import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.data.MilestoneData;
import de.norvovex.pmkernel.model.EntityListImpl;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.Employee;
import de.norvovex.pmkernel.Project;
import com.infodesire.v20.document.CollectionDocument;

/**
 * Milestone entity backed by a Milestone document. The fields are copied into the model when the
 * object is built and written back by save(). Deadlines are the links in the Deadlines
 * collection; timings are ProjectTiming documents that link the milestone as MilestoneA (outgoing)
 * or MilestoneB (incoming).
 */
public class MilestoneDocument extends MilestoneData implements DocumentBasedEntity {


    private Document document;


    public MilestoneDocument( Document document )
    {
        this.document = document;
        fetch();
    }


    private void fetch()
    {
        setId( document.stringValue( "Milestone" ) );
        // The key value serves as both the entity id and the milestone name.
        setMilestone( document.stringValue( "Milestone" ) );
        setNumber( DocumentEntities.stringValue( document, "Number" ) );
        setDescription( DocumentEntities.stringValue( document, "Description" ) );
        setDate( DocumentEntities.dateValue( document, "Date" ) );
        setTime( DocumentEntities.doubleValue( document, "Time" ) );
        setDefinitionDate( DocumentEntities.dateValue( document, "DefinitionDate" ) );
        setNote( DocumentEntities.stringValue( document, "Note" ) );
        setMSProjectId( DocumentEntities.stringValue( document, "MSProjectId" ) );
        setSortIndex( DocumentEntities.stringValue( document, "SortIndex" ) );
        setFixed( DocumentEntities.booleanValue( document, "Fixed" ) );
        // These are cleared on every fetch, so a reload drops any project, deadlines and timings
        // loaded before.
        setProject( null );
        setEmployee( null );
        setDeadlines( null );
        setIncomingTimings( null );
        setOutgoingTimings( null );
    }


    @Override
    protected void loadProject()
    {
        Document project = DocumentEntities.follow( document, "Project" );
        if ( project != null )
            setProject( new ProjectDocument( project ) );
    }


    @Override
    protected void loadEmployee()
    {
        Document employee = DocumentEntities.follow( document, "Employee" );
        if ( employee != null )
            setEmployee( new EmployeeDocument( employee ) );
    }


    /**
     * A broken entry is logged and skipped.
     */
    @Override
    protected void loadDeadlines()
    {
        EntityListImpl<Deadline> deadlines = new EntityListImpl<Deadline>();
        if ( document.hasValue( "Deadlines" ) ) {
            ValueList collection = document.collectionValue( "Deadlines" );
            for ( int i = 0; i < collection.size(); i++ ) {
                try {
                    // Each entry must link a document whose factory wrapper is a Deadline. Only
                    // BrokenLinkException is caught, so any other failure, including the cast,
                    // propagates.
                    Entity deadline = DocumentEntityFactory.load( document, "Deadlines", i );
                    // Empty entries come back as null and are skipped without logging.
                    if ( deadline != null )
                        deadlines.add( (Deadline) deadline );
                } catch( BrokenLinkException ex ) {
                    document.getApplication().log( ex );
                }
            }
        }
        setDeadlines( deadlines );
    }


    @Override
    protected void loadIncomingTimings( EntityCache entityCache )
    {
        // Incoming timings are those whose MilestoneB links this milestone; outgoing ones use
        // MilestoneA.
        setIncomingTimings( loadTimings( "MilestoneB", entityCache ) );
    }


    @Override
    protected void loadOutgoingTimings( EntityCache entityCache )
    {
        setOutgoingTimings( loadTimings( "MilestoneA", entityCache ) );
    }


    /**
     * Timings already in the cache are taken from there; new ones are put into it.
     */
    private EntityList<ProjectTiming> loadTimings( String field, EntityCache entityCache )
    {
        EntityListImpl<ProjectTiming> timings = new EntityListImpl<ProjectTiming>();
        CollectionDocument documents = DocumentEntities.findLinking( document, "ProjectTiming", field, null );
        for ( int i = 0; documents != null && i < documents.getDocumentCount(); i++ ) {
            ProjectTiming timing = new ProjectTimingDocument( documents.getDocument( i ) );
            // Without a cache, every call builds fresh ProjectTimingDocument objects.
            if ( entityCache != null ) {
                // The lookup is by entity address. A timing reached first from its other milestone
                // is therefore the same object here when both use the same cache.
                ProjectTiming cached = (ProjectTiming) entityCache.get( timing.getEntityAddress() );
                if ( cached != null )
                    timing = cached;
                else
                    entityCache.put( timing );
            }
            timings.add( timing );
        }
        return timings;
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    /**
     * Writes the model fields back into the document, then saves it.
     */
    @Override
    public void save() throws ApplicationException, DatastoreException
    {
        // Only Number, Description, Date, Time, Note and Fixed are written. The key,
        // DefinitionDate, SortIndex, MSProjectId and the links stay as they are in the document.
        document.setValue( "Number", getNumber() );
        document.setValue( "Description", getDescription() );
        // The date is wrapped as a DateTime, and a null date writes null into the field.
        document.setValue( "Date", getDate() == null ? null : new DateTime( getDate() ) );
        document.setValue( "Time", getTime() );
        document.setValue( "Note", getNote() );
        document.setValue( "Fixed", getFixed() );
        document.save( true, false );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "Milestone", id );
        // Built with the plain constructor, so the match starts without cached timings or loaded
        // links.
        return found == null ? null : new MilestoneDocument( found );
    }


    @Override
    public void reload() throws DatastoreException
    {
        // fetch overwrites every copied field, so model changes not yet saved are lost on reload.
        document.reload();
        fetch();
    }
}

/*
 * Column bound to a single document field by name. Reading, formatting, creating and writing
 * values all go through EntityUtils with that field name, and the view component takes its width
 * from textColumns. getLocked first honors the lock flag and visibility, then looks for a document
 * behind the entity, and finally checks whether that document disables the field. For a process
 * that is not document-based, the document is loaded by the process id or taken from its first
 * job, depending on whether the global data view service is active.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.views.DataViewServiceImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.FieldComponent;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Process;
import de.norvovex.pmkernel.document.DocumentBasedEntity;
import de.norvovex.pmkernel.document.DocumentEntityFactory;
import de.norvovex.projectPlanning.FieldColumn;
import de.norvovex.projectPlanning.column.PlanningColumns;

/**
 * Simple field column.
 */
public class SimpleFieldColumn extends AbstractColumn implements FieldColumn {

    public static final String FIELD_NAME = "Simple";

    /**
     * Null until setField is called. Every EntityUtils call receives it, and getLocked calls
     * equals on it for process entities.
     */
    private String field;

    @Override
    public byte getType() {
        return 3;
    }

    @Override
    public String getLocalizedValue( Entity entity, PlanningColumns columns ) {
        return EntityUtils.getLocalizedValue( entity, getField(), columns );
    }

    @Override
    public Value getValue( Entity entity, PlanningColumns columns ) {
        return EntityUtils.getValue( entity, getField(), columns );
    }

    @Override
    public void setValue( DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns ) {
        EntityUtils.setValue( factory, entity, getField(), value, columns, false );
    }

    @Override
    public void setValue( DocumentEntityFactory factory, Entity entity, Value value, PlanningColumns columns, boolean newEntity ) {
        EntityUtils.setValue( factory, entity, getField(), value, columns, newEntity );
    }

    @Override
    public String getField() {
        return field;
    }

    public void setField( String field ) {
        this.field = field;
    }

    @Override
    public void tuneComponent( ViewComponent component, Document document ) {
        // A value of -1 means no width is set, so the component keeps its own width. Components
        // that are not field components are also left unchanged.
        if ( textColumns != -1 && component instanceof FieldComponent ) {
            ( (FieldComponent)component ).setTextColumns( textColumns );
        }
    }

    @Override
    public Value newValue() {
        return EntityUtils.newValue( getField() );
    }

    private boolean readOnly = false;

    @Override
    public boolean isReadOnly( Entity entity, boolean firstOfGroup ) {
        // The entity and its group position are ignored, so one flag applies to every row.
        return readOnly;
    }

    @Override
    public void setReadOnly( boolean readOnly ) {
        this.readOnly = readOnly;
    }

    private boolean locked = false;

    @Override
    public boolean getLocked( Entity entity, boolean firstOfGroup, byte viewMode, boolean forSave ) {
        if ( locked || ! getVisible() ) {
            return true; // locked programmatically or hidden
        }

        Document doc = null;
        // A document-based entity supplies its own document. Other processes need a lookup, and
        // any other entity leaves doc null, so the method answers false.
        if ( entity instanceof DocumentBasedEntity ) {
            doc = ( (DocumentBasedEntity)entity ).getDocument();
        }
        else if ( entity instanceof Process ) {
            Application app = ( (Process)entity ).getApplication();
            EntityList jobs = ( (Process)entity ).getJobs();

            // With the global data view service inactive, the process document is fetched through
            // a Process link built from the entity id. If none is found, the first job's document
            // is used.
            if ( ! DataViewServiceImpl.isGloballyActive() ) {

                String id = entity.getId();
                DocumentLink pl = new DocumentLink("Default", "Process", new Value( id ) );
                try {
                    doc = app.getDocument( pl );

                    if ( doc == null && jobs.size() > 0 ) {

                        // The cast assumes the first job is document-based. Any exception in this
                        // block is caught, and whatever doc was set before it is kept.
                        doc = ( (DocumentBasedEntity)jobs.get( 0 ) ).getDocument();

                    }
                }
                catch ( Exception e ) { /* ignore */
                }
            }

            else if ( field.equals( "AutomatedReleaseForTimeTracker" ) ) {

                // With the data view service active, only the AutomatedReleaseForTimeTracker field
                // triggers a lookup, and only when the Process template defines it. Other fields
                // leave doc null, so the method returns false.
                DocumentTemplate template = app.getTemplate( "Process" );
                if ( template != null ) {
                    if ( template.hasValue( "AutomatedReleaseForTimeTracker" ) ) {

                        String id = entity.getId();
                        DocumentLink pl = new DocumentLink("Default", "Process", new Value( id ) );
                        try {
                            doc = app.getDocument( pl );
                        }
                        catch ( Exception e ) { /* ignore */
                        }
                    }
                }
                // This fallback lies outside any try, so an exception from the cast or from
                // getDocument reaches the caller.
                if ( doc == null && jobs.size() > 0 ) {

                    doc = ( (DocumentBasedEntity)jobs.get( 0 ) ).getDocument();

                }
            }

        }
        if ( doc != null ) {
            String fieldName = getField();
            // Some entity types store the column's field under another name: a project's
            // EstimatedTime is read as ProjectTimePlanning, and a milestone's BeginDatePlanning as
            // Date.
            if ( entity.getEntityType() == EntityType.PROJECT
                    && fieldName.equals( "EstimatedTime" ) ) {
                fieldName = "ProjectTimePlanning";
            }
            if ( entity.getEntityType() == EntityType.MILESTONE
                    && fieldName.equals( "BeginDatePlanning" ) ) {
                fieldName = "Date";
            }
            if ( entity.getEntityType() == EntityType.PROJECT
                    && fieldName.equals( "EstimatedTime" ) ) {
                fieldName = "ProjectTimePlanning";
            }

            // A field the document disables locks the cell. A field the document lacks does not
            // lock it by itself.
            if ( doc.has( fieldName ) && ! doc.isEnabled( doc.getIndex( fieldName ) ) ) {

                return true;

            }

            else if ( entity.getEntityType() == EntityType.PROCESS && fieldName.equals( "Occupation" ) ) {

                try {

                    // This is reached for a process row's Occupation field when its own document
                    // lacks the field or leaves it enabled. The Process document linked from doc
                    // is then checked the same way, and errors during the lookup count as
                    // unlocked.
                    Document processDoc = doc.followLink( "Process", false );

                    if ( processDoc != null ) {

                        if ( processDoc.has( fieldName ) && ! processDoc.isEnabled( processDoc.getIndex( fieldName ) ) ) {

                            return true;

                        }

                    }

                }
                catch ( Exception ex ){

                    // ignore;

                }


            }

        }
        return false;
    }

    public void setLocked( boolean locked ) {
        this.locked = locked;
    }

    private int textColumns = -1;

    @Override
    public int getTextColumns() {
        return textColumns;
    }

    @Override
    public void setTextColumns( int textColumns ) {
        this.textColumns = textColumns;
    }

    /**
     * The name of the edited field, the FIELD_NAME of each subclass.
     */
    @Override
    public String getFieldName() {
        return getField();
    }
}

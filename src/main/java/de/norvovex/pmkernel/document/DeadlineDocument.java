/*
 * Reads a Deadline document into the deadline fields once at construction and again after each
 * reload, and finds other deadlines by key in the same datastore.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.data.DeadlineData;

/**
 * Deadline entity backed by a Deadline document (key Deadline; MilestoneDate, ReportDate).
 */
public class DeadlineDocument extends DeadlineData implements DocumentBasedEntity {


    private Document document;


    public DeadlineDocument( Document document )
    {
        this.document = document;
        // Fields are copied now, so later changes to the document show only after reload.
        fetch();
    }


    private void fetch()
    {
        id            = document.stringValue( "Deadline" );
        milestoneDate = DocumentEntities.dateValue( document, "MilestoneDate" );
        reportDate    = DocumentEntities.dateValue( document, "ReportDate" );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "Deadline", id );
        // Each hit wraps a new entity, so two finds for one id return distinct objects.
        return found == null ? null : new DeadlineDocument( found );
    }


    @Override
    public void reload() throws DatastoreException
    {
        document.reload();
        // Without this re-read the fields would keep the values from before the reload.
        fetch();
    }
}

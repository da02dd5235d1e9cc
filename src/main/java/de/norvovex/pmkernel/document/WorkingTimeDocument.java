/*
 * Presents a WorkingTime document as a working time entity. Its fields are copied into the model
 * fields at construction and again on reload, while caption and lookups go to the document
 * directly.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.model.WorkingTimeModel;

/**
 * Working time entity backed by a WorkingTime document (key WorkingTime; Date, Presence, Mode,
 * Duration). The fields are copied when the object is built.
 */
public class WorkingTimeDocument extends WorkingTimeModel implements DocumentBasedEntity {


    private Document document;


    public WorkingTimeDocument( Document document )
    {
        this.document = document;
        fetch();
    }


    private void fetch()
    {
        id       = document.stringValue( "WorkingTime" );
        date     = DocumentEntities.dateValue( document, "Date" );
        presence = DocumentEntities.stringValue( document, "Presence" );
        // Mode is stored as a number, and the int cast truncates it before forCode maps it to a
        // WorkingTimeMode.
        mode     = WorkingTimeMode.forCode( (int) DocumentEntities.doubleValue( document, "Mode" ) );
        duration = DocumentEntities.doubleValue( document, "Duration" );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        // The caption is read live from the document, so it can reflect changes that the copied
        // fields only pick up on reload.
        return document.getDisplayName( includeType );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "WorkingTime", id );
        return found == null ? null : new WorkingTimeDocument( found );
    }


    @Override
    public void reload() throws DatastoreException
    {
        // The document is reloaded first so that fetch copies the stored values.
        document.reload();
        fetch();
    }


}

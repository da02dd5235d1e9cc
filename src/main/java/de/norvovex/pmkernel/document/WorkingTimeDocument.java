package de.norvovex.pmkernel.document;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.WorkingTimeMode;
import de.norvovex.pmkernel.model.WorkingTimeModel;

import java.awt.Color;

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
        mode     = WorkingTimeMode.forCode( (int) DocumentEntities.doubleValue( document, "Mode" ) );
        duration = DocumentEntities.doubleValue( document, "Duration" );
    }


    @Override
    public String getCaption( boolean includeType )
    {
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
    public void save() throws ApplicationException, DatastoreException
    {
        document.save( true, false );
    }


    @Override
    public void remove() throws ApplicationException, DatastoreException
    {
        DocumentEntities.remove( document );
    }


    @Override
    public void reload() throws DatastoreException
    {
        document.reload();
        fetch();
    }


    @Override
    public DocumentLink createLink()
    {
        return document.createDocumentLink();
    }


    @Override
    public LocalizedString getStateValue()
    {
        return document.getStateValue();
    }


    @Override
    public Color getStateColor()
    {
        return document.getStateColor();
    }


    @Override
    public boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated )
    {
        return document.recalculateFigures( age, onlyVisible, recalculateOutdated );
    }


}

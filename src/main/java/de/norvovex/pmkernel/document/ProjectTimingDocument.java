package de.norvovex.pmkernel.document;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.model.ProjectTimingModel;

import java.awt.Color;

/**
 * Timing entity backed by a ProjectTiming document (key ProjectTiming; MinTime, MaxTime,
 * DaysPerWeek).
 */
public class ProjectTimingDocument extends ProjectTimingModel implements DocumentBasedEntity {


    private Document document;


    public ProjectTimingDocument( Document document )
    {
        this.document = document;
        fetch();
    }


    /**
     * A missing DaysPerWeek keeps the default of 5.
     */
    private void fetch()
    {
        id      = document.stringValue( "ProjectTiming" );
        minTime = (int) DocumentEntities.doubleValue( document, "MinTime" );
        maxTime = (int) DocumentEntities.doubleValue( document, "MaxTime" );
        if ( document.hasValue( "DaysPerWeek" ) && !document.getValue( "DaysPerWeek" ).isNull() )
            daysPerWeek = (int) document.doubleValue( "DaysPerWeek" );
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, "ProjectTiming", id );
        return found == null ? null : new ProjectTimingDocument( found );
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


    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }
}

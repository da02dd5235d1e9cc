package de.norvovex.pmkernel.document;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.data.DeadlineData;

import java.awt.Color;

/**
 * Deadline entity backed by a Deadline document (key Deadline; MilestoneDate, ReportDate).
 */
public class DeadlineDocument extends DeadlineData implements DocumentBasedEntity {


    private Document document;


    public DeadlineDocument( Document document )
    {
        this.document = document;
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
        return found == null ? null : new DeadlineDocument( found );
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

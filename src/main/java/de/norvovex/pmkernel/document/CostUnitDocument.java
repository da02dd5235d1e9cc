/*
 * Adapts a CostUnit document to CostUnitModel. The description and the begin and end dates are
 * read from and written to named document fields on every call, and nothing is cached. save(),
 * remove() and reload() act directly on the wrapped document, and find loads another cost unit by
 * id from the same datastore.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.model.CostUnitModel;

import java.awt.Color;
import java.util.Date;

public class CostUnitDocument extends CostUnitModel implements DocumentBasedEntity {


    private Document document;


    private Application application;


    private Datastore datastore;


    /**
     * Leaves document null. Only find, which uses just datastore and application, works without a
     * document.
     */
    public CostUnitDocument( Datastore datastore )
    {
        this.datastore   = datastore;
        this.application = datastore.getApplication();
    }


    public CostUnitDocument( Document document )
    {
        this.document    = document;
        this.application = document.getApplication();
        this.datastore   = document.getDatastore();
    }


    public String getDescription()
    {
        return document.stringValue( "Description" );
    }


    public void setDescription( String description )
    {
        document.setValue( "Description", description );
    }


    @Override
    public Date getBegin()
    {
        // Calls getTime on the stored value directly, so DateBegin is expected to hold a date;
        // getEnd does the same for DateEnd.
        return document.dateTimeValue( "DateBegin" ).getTime();
    }

    
    @Override
    public void setBegin( Date begin ) 
    {
        document.setValue( "DateBegin", new DateTime( begin ) );
    }

    
    @Override
    public Date getEnd()
    {
        return document.dateTimeValue( "DateEnd" ).getTime();
    }

    
    @Override
    public void setEnd( Date end ) 
    {
        document.setValue( "DateEnd", new DateTime( end ) );
    }


    @Override
    public String getId()
    {
        // The CostUnit field holds the id, matching the key that find uses.
        return document.stringValue( "CostUnit" );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    @Override
    public Entity find( String id )
    {
        // Access control is switched off on the link. A refused access or a missing CostUnit
        // document makes find return null.
        DocumentLink link = new DocumentLink( datastore.getName(), "CostUnit", Value.create( id ) );
        link.setAccessControl( false );
        try {
            return new CostUnitDocument( application.getDocument( link ) );
        } catch( AccessException ex ) {
            return null;
        } catch( DataNotFoundException ex ) {
            return null;
        }
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public void save() throws ApplicationException, DatastoreException
    {
        document.save( true, false );
    }


    @Override
    public void remove() throws ApplicationException, DatastoreException
    {
        try {
            // An AccessException is logged and not rethrown, while ApplicationException and
            // DatastoreException reach the caller.
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch( AccessException ex ) {
            document.getApplication().log( ex );
        }
    }


    @Override
    public void reload() throws DatastoreException
    {
        // No fields are cached here, so reloading the document refreshes every getter.
        document.reload();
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
    public boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated) 
    {
        return document.recalculateFigures( age, onlyVisible, recalculateOutdated);
    }


    @Override
    public DocumentLink createLink() {
        return document.createDocumentLink();
    }

    
}

/*
 * Adapts a CostCenter document to CostCenterModel by reading and writing named document fields on
 * each call, with no values cached in this object. Setters change the wrapped document, save()
 * persists it, and remove() deletes it through the default archive manager. find resolves another
 * cost center by id within the same datastore.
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
import de.norvovex.pmkernel.model.CostCenterModel;

import java.awt.Color;
import java.util.Date;

public class CostCenterDocument extends CostCenterModel implements DocumentBasedEntity {


    private Document document;


    private Application application;


    private Datastore datastore;


    /**
     * Leaves document null. find uses only datastore and application, so it works on such an
     * instance, while the field accessors need a document.
     */
    public CostCenterDocument( Datastore datastore )
    {
        this.datastore   = datastore;
        this.application = datastore.getApplication();
    }


    public CostCenterDocument( Document document )
    {
        this.document    = document;
        this.application = document.getApplication();
        this.datastore   = document.getDatastore();
    }


    @Override
    public String getId()
    {
        // The CostCenter field holds the id, the same key that find places in its link.
        return document.stringValue( "CostCenter" );
    }


    @Override
    public String getDescription()
    {
        return document.stringValue( "Description" );
    }


    @Override
    public void setDescription( String description )
    {
        document.setValue( "Description", description );
    }
    

    @Override
    public String getBookingID()
    {
        return document.stringValue( "BookingID" );
    }


    @Override
    public void setBookingID( String bookingID )
    {
        document.setValue( "BookingID", bookingID );
    }


    @Override
    public Date getValidBeginDate()
    {
        DateTime date = document.dateTimeValue( "ValidBeginDate" );
        
        // An unset date gives null instead of failing on getTime; getValidEndDate follows the same
        // rule.
        if ( date == null ) {
            return null;
        }
        return date.getTime();
    }


    @Override
    public void setValidBeginDate( Date validBeginDate )
    {
        document.setValue( "ValidBeginDate", new DateTime( validBeginDate ) );
    }


    @Override
    public Date getValidEndDate()
    {
        DateTime date = document.dateTimeValue( "ValidEndDate" );
        
        if ( date == null ) {
            return null;
        }        
        return date.getTime();
    }


    @Override
    public void setValidEndDate( Date validEndDate )
    {
        document.setValue( "ValidEndDate", new DateTime( validEndDate ) );
    }


    @Override
    public String getShortText()
    {
        return document.stringValue( "ShortText" );
    }


    @Override
    public void setShortText( String shortText )
    {
        document.setValue( "ShortText", shortText );
    }


    @Override
    public String getNote()
    {
        return document.stringValue( "Note" );
    }

    
    @Override
    public void setNote( String note )
    {
        document.setValue( "Note", note );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        // The caption is the document's display name, with its type included when includeType is
        // true.
        return document.getDisplayName( includeType );
    }


    @Override
    public Entity find( String id )
    {
        // Access control is disabled on the link before the fetch. A refused access or a missing
        // document both return null.
        DocumentLink link = new DocumentLink( datastore.getName(), "CostCenter", Value.create( id ) );
        link.setAccessControl( false );
        try {
            return new CostCenterDocument( application.getDocument( link ) );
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
            // An AccessException is logged through the application and not rethrown, so a refused
            // delete does not reach the caller. ApplicationException and DatastoreException still
            // propagate.
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch( AccessException ex ) {
            document.getApplication().log( ex );
        }
    }


    @Override
    public void reload() throws DatastoreException
    {
        // Nothing is cached in this object, so reloading the document is enough.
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

/*
 * Adapts a Cost document to CostModel, reading and writing named fields directly on the document.
 * Cost entries form a tree: the ParentCost field links to a parent and the Subcosts collection to
 * children. The load hooks turn those links into entities through DocumentEntityFactory and hand
 * them to the model. reload() refreshes the document and clears both cached relations. The Cost
 * field serves as the id and as the key find uses.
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
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Cost;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.model.CostModel;
import de.norvovex.pmkernel.model.EntityListImpl;

import java.awt.Color;

public class CostDocument extends CostModel implements DocumentBasedEntity {


    private Document document;


    private Application application;


    private Datastore datastore;


    public CostDocument( Datastore datastore )
    {
        this.datastore   = datastore;
        this.application = datastore.getApplication();
    }


    public CostDocument( Document document )
    {
        this.document    = document;
        this.application = document.getApplication();
        this.datastore   = document.getDatastore();
    }


    @Override
    public String getCost()
    {
        // Reads the same field as getId, so setCost changes the id the entity reports.
        return document.stringValue( "Cost" );
    }


    @Override
    public void setCost( String cost )
    {
        document.setValue( "Cost", cost );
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
    protected void loadParentCost()
    {
        try {
            // A broken ParentCost link is logged and leaves the parent unset rather than failing
            // the load.
            setParentCost( ( Cost ) DocumentEntityFactory.load( document , "ParentCost" ) );
        } catch( BrokenLinkException ex ) {
            application.log( ex );
        }        
    }

    
    @Override
    protected void loadSubcosts()
    {
        EntityListImpl              subcosts = new EntityListImpl();
        
        ValueList collection = document.collectionValue( "Subcosts" );
        // Loads each collection entry by index. A broken entry is logged and skipped, so the list
        // can be shorter than the collection: with three links of which the second is broken, two
        // subcosts result.
        for ( int i=0; i < collection.size(); i++ ) {
            
            try {
                subcosts.add( DocumentEntityFactory.load( document , "Subcosts", i ) );
            } catch( BrokenLinkException ex ) {
                application.log( ex );
            } 
        }

        // The list is handed over even when empty, for example when the Subcosts collection has no
        // entries.
        setSubcosts( subcosts );        
    }

    
    @Override
    public String getDatevCostAccount()
    {
        return document.stringValue( "DatevCostAccount" );
    }


    @Override
    public void setDatevCostAccount( String datevCostAccount )
    {
        document.setValue( "DatevCostAccount", datevCostAccount );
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
    public String getId()
    {
        return document.stringValue( "Cost" );
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    @Override
    public Entity find( String id )
    {
        // Builds a link to the Cost document keyed by id, with access control off. Denied access
        // or a missing document returns null.
        DocumentLink link = new DocumentLink( datastore.getName(), "Cost", Value.create( id ) );
        link.setAccessControl( false );
        try {
            return new CostDocument( application.getDocument( link ) );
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
            // A refused delete is logged through the application and swallowed; other exceptions
            // propagate to the caller.
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch( AccessException ex ) {
            document.getApplication().log( ex );
        }
    }


    @Override
    public void reload() throws DatastoreException
    {
        document.reload();
        
        // The base setters clear the cached parent and subcosts, so the model no longer holds
        // entities loaded from the old document state.
        super.setParentCost( null );
        super.setSubcosts( null );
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

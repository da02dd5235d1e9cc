/*
 * Wraps a Budget document as a BudgetModel entity. Each getter reads a named field of the wrapped
 * document on every call, and each setter writes one back. Changes reach the store through save()
 * or applyProjectDates(). The linked project is the one cached piece: setProject keeps it in the
 * model and mirrors it as a link in the Project field, reload() drops it, and loadProject restores
 * it from that field through DocumentEntityFactory.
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
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.exceptions.BrokenLinkException;
import de.norvovex.pmkernel.model.BudgetModel;

import java.awt.Color;
import java.util.Date;

public class BudgetDocument extends BudgetModel implements DocumentBasedEntity {


    /**
     * The wrapped document; it stays null when the instance is built from a datastore alone.
     */
    private Document document;


    private Application application;


    private Datastore datastore;


    /**
     * Sets only the datastore and application and leaves document null. find needs nothing more,
     * so such an instance can look up budgets by id, while the field accessors need a document.
     */
    public BudgetDocument( Datastore datastore )
    {
        this.datastore   = datastore;
        this.application = datastore.getApplication();
    }


    public BudgetDocument( Document document )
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


    public String getEntity()
    {
        return document.stringValue( "Entity" );
    }


    public void setEntity( String entity ) 
    {
        document.setValue( "Entity", entity );
    }
    
    
    public String getType()
    {
        return document.stringValue( "Type" );
    }


    public void setType( String type ) 
    {
        document.setValue( "Type", type );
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

    
    public String getNote()
    {
        return document.stringValue( "Note" );
    }


    public void setNote( String note ) 
    {
        document.setValue( "Note", note );
    }


    @Override
    public String getId()
    {
        // The Budget field is also the key that find places in its link.
        return document.stringValue( "Budget" );
    }


    @Override
    public DocumentLink createLink()
    {
        return document.createDocumentLink();
    }
    

    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    @Override
    public Entity find( String id )
    {
        // Builds a link to the Budget document keyed by id in this datastore and turns access
        // control off on the link before fetching. Denied access and a missing document both yield
        // null instead of an exception.
        DocumentLink link = new DocumentLink( datastore.getName(), "Budget", Value.create( id ) );
        link.setAccessControl( false );
        try {
            return new BudgetDocument( application.getDocument( link ) );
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
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch( AccessException ex ) {
            document.getApplication().log( ex );
        }
    }


    @Override
    public void setProject( Project entity )
    {
        // Keeps the model's copy first, then mirrors the choice into the Project field. A non-null
        // entity must be a ProjectDocument, or the cast fails. A null entity stores a Value made
        // from the byte 8 instead of a link.
        super.setProject( entity );
        
        if ( entity == null ) {
            document.setValue( "Project", new Value( ( byte ) 8 ) );
        } else {
            document.setValue( "Project", ( ( ProjectDocument ) entity ).getDocument().createDocumentLink() );
        }
    }


    @Override
    public void reload() throws DatastoreException
    {
        document.reload();
        
        // Calls the base setter, not the override, so the cached project is cleared without
        // writing anything into the just-reloaded Project field.
        super.setProject( null );
    }


    @Override
    protected void loadProject() 
    {
        Application application = document.getApplication();
        
        // Notification is switched off while setProject writes the loaded link back into the
        // document, and the earlier flag is restored afterwards.
        boolean notify = document.isNotifyOn();
        document.setNotifyOn( false );
        
        try {
            setProject( ( Project ) DocumentEntityFactory.load( document , "Project" ) );
        } catch( BrokenLinkException ex ) {
            application.log( ex );
        }
        
        document.setNotifyOn( notify );
    }


    @Override
    public void applyProjectDates() throws DatastoreException, ApplicationException
    {
        // A project must be set, since its planning dates are read without a null check. They
        // become this budget's begin and end and are saved at once with the one-argument save.
        Project project = getProject();
        
        Date projectBegin = project.getProjectBeginDatePlanning();
        Date projectEnd   = project.getProjectEndDatePlanning();
        
        setBegin( projectBegin );
        setEnd(   projectEnd );
        document.save( true );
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

    
}

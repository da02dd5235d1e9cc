package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;

import java.awt.Color;

/**
 * Entity backed by a platform Document of any type. The id is the value of the key field, which
 * has the name of the document type (e.g. field "Job" of a Job document). Identity comes from the
 * entity address.
 */
public class DocumentEntity implements DocumentBasedEntity {


    protected Document document;


    public DocumentEntity( Document document )
    {
        this.document = document;
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    /**
     * The kernel type whose name is the document type, or null for other document types.
     */
    @Override
    public EntityType getEntityType()
    {
        String type = document.getType();
        for ( EntityType entityType : EntityType.values() ) {
            if ( entityType.toString().equals( type ) )
                return entityType;
        }
        return null;
    }


    @Override
    public String getId()
    {
        // the key field named after the type; a type without one is known by its document id
        return document.hasValue( document.getType() ) ? document.stringValue( document.getType() ) : document.getId();
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    private EntityAddress entityAddress;


    @Override
    public EntityAddress getEntityAddress()
    {
        if ( entityAddress == null )
            entityAddress = new EntityAddress( this );
        return entityAddress;
    }


    /**
     * Looks the id up among the documents of the same type. Access control is off; a missing or
     * refused document gives null.
     */
    @Override
    public Entity find( String id )
    {
        DocumentLink link = new DocumentLink( document.getDatastore().getName(), document.getType(), Value.create( id ) );
        link.setAccessControl( false );
        try {
            return DocumentEntityFactory.create( document.getApplication().getDocument( link ) );
        } catch( AccessException ex ) {
            return null;
        } catch( DataNotFoundException ex ) {
            return null;
        }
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
    public void reload() throws DatastoreException
    {
        document.reload();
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


    /**
     * The document's own checks run on save, so the entity adds none.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }


    @Override
    public int hashCode()
    {
        return getEntityAddress().hashCode();
    }


    @Override
    public boolean equals( Object obj )
    {
        return ( obj instanceof Entity ) && getEntityAddress().equals( ( (Entity) obj ).getEntityAddress() );
    }


    @Override
    public String toString()
    {
        return getCaption( true );
    }
}

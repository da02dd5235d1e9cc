// Stand-in for the host framework (com.infodesire.v20): base of the entities kept in named data (a document or a map).
package com.infodesire.v20.entity.base;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.gui.View;

/**
 * The subclasses read and write their properties through data. An entity over a
 * SimpleNamedDataSupport is not stored yet: save() creates its document and from then on the
 * entity works on that document.
 */
public abstract class AbstractEntityImpl implements Entity {


    protected NamedDataSupport data;

    private EntityRealm realm;
    private EntityType entityType;
    private String idField;
    private IndividualAccessRights individualAccessRights;
    private boolean rightsChanged = false;


    /**
     * @param idField the data key that holds the id
     */
    protected AbstractEntityImpl( EntityRealm realm, EntityType entityType, NamedDataSupport data, String idField ) {
        this.realm = realm;
        this.entityType = entityType;
        this.data = data;
        this.idField = idField;
    }


    public NamedDataSupport getData() {
        return data;
    }


    /**
     * The document the entity is stored as, or null while it is not stored.
     */
    public Document getDocument() {
        if ( data instanceof DocumentNamedDataSupport ) {
            return ( (DocumentNamedDataSupport) data ).getDocument();
        }
        return null;
    }


    public String getId() {
        return data.stringValue( idField );
    }


    /**
     * Whether the property (lower camel case) holds a value; its data key is the same name
     * starting upper case.
     */
    public boolean has( String property ) {
        if ( property == null || property.length() == 0 ) {
            return false;
        }
        String key = Character.toUpperCase( property.charAt( 0 ) ) + property.substring( 1 );
        return !data.getNull( key );
    }


    public EntityType getEntityType() {
        return entityType;
    }


    public EntityRealm getRealm() {
        return realm;
    }


    public DocumentValidity checkValid() {
        return toDocument().getValidity();
    }


    public void save() throws ApplicationException, DatastoreException {
        Document document = toDocument();
        document.save( true, false );
        useDocument( document );
    }


    public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
        save();
    }


    /**
     * Deletes the stored document; an entity that is not stored has nothing to remove.
     */
    public void remove() throws ApplicationException, DatastoreException {
        Document document = getDocument();
        if ( document != null ) {
            try {
                document.delete( true, true, ArchiveManagerContainer.DEFAULT );
            }
            catch ( AccessException ex ) {
                document.getApplication().log( ex );
            }
        }
    }


    public boolean getRemoveAllowed() {
        return isPersistent();
    }


    public boolean getUpdateAllowed() {
        return true;
    }


    public boolean getReadAllowed() {
        return true;
    }


    public String getCaption( boolean typeRequired ) {
        String caption;
        Document document = getDocument();
        if ( document != null ) {
            caption = document.getDisplayName();
        }
        else {
            caption = getId();
        }
        if ( typeRequired ) {
            caption = entityType.name() + " " + caption;
        }
        return caption;
    }


    public void reload() throws DatastoreException {
        Document document = getDocument();
        if ( document != null ) {
            document.reload();
        }
    }


    public boolean equals( Entity other ) {
        if ( other == null ) {
            return false;
        }
        if ( other == this ) {
            return true;
        }
        return entityType == other.getEntityType() && getId() != null && getId().equals( other.getId() );
    }


    @Override
    public boolean equals( Object other ) {
        return other instanceof Entity && equals( (Entity) other );
    }


    @Override
    public int hashCode() {
        return getId() == null ? 0 : getId().hashCode();
    }


    public boolean isPersistent() {
        Document document = getDocument();
        return document != null && document.getState() != 0;
    }


    /**
     * A view of the entity's document; an entity not stored yet is shown as a new document with
     * its values.
     */
    public View createView( Application application ) {
        View view = application.getViewManager().createView();
        view.setDocument( toDocument() );
        return view;
    }


    public IndividualAccessRights getIndividualAccessRights() {
        return individualAccessRights;
    }


    public void setIndividualAccessRights( IndividualAccessRights rights ) {
        this.individualAccessRights = rights;
        rightsChanged = true;
    }


    public boolean rightsHaveChanged() {
        return rightsChanged;
    }


    @Override
    public String toString() {
        return entityType.name() + " " + getId();
    }


    /**
     * The stored document, or a new document of the entity's type holding the values.
     */
    private Document toDocument() {
        Document document = getDocument();
        if ( document != null ) {
            return document;
        }
        Application application = realm.getApplication();
        document = application.createDocument( realm.getDocumentType( entityType ) );
        if ( data instanceof SimpleNamedDataSupport ) {
            SimpleNamedDataSupport simple = (SimpleNamedDataSupport) data;
            DocumentNamedDataSupport target = new DocumentNamedDataSupport( (AbstractEntityRealm) realm, document );
            for ( String key : simple.getKeys() ) {
                target.setValue( key, simple.getObject( key ) );
            }
        }
        return document;
    }


    private void useDocument( Document document ) {
        if ( getDocument() != document ) {
            data = new DocumentNamedDataSupport( (AbstractEntityRealm) realm, document );
        }
    }


}

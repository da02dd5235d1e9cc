// Stand-in for the host framework (com.infodesire.v20): named data read from and written to a stored document.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.util.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The keys are the document's field names. Entities are kept as document links and come back
 * through the realm as the entity of the linked document's type.
 */
public class DocumentNamedDataSupport implements NamedDataSupport {


    private AbstractEntityRealm realm;
    private Document document;


    public DocumentNamedDataSupport( AbstractEntityRealm realm, Document document ) {
        this.realm = realm;
        this.document = document;
    }


    public Document getDocument() {
        return document;
    }


    public AbstractEntityRealm getRealm() {
        return realm;
    }


    public String stringValue( String key ) {
        if ( getNull( key ) ) {
            return null;
        }
        return document.stringValue( key );
    }


    public Date dateValue( String key ) {
        if ( getNull( key ) ) {
            return null;
        }
        DateTime date = document.dateValue( key );
        return date == null ? null : SimpleNamedDataSupport.midnight( date.getTime() );
    }


    public Date dateTimeValue( String key ) {
        if ( getNull( key ) ) {
            return null;
        }
        DateTime date = document.dateTimeValue( key );
        return date == null ? null : date.getTime();
    }


    public boolean booleanValue( String key ) {
        if ( getNull( key ) ) {
            return false;
        }
        return document.booleanValue( key );
    }


    public double doubleValue( String key ) {
        if ( getNull( key ) ) {
            return 0;
        }
        return document.doubleValue( key );
    }


    public Entity entityValue( String key ) throws DataNotFoundException {
        if ( getNull( key ) ) {
            return null;
        }
        DocumentLink link = document.documentLinkValue( key );
        if ( link == null ) {
            return null;
        }
        Document linked = getApplication().load( link );
        return realm.createEntity( linked );
    }


    /**
     * Links in the list come back as entities, every other entry as its text.
     */
    public Collection collectionValue( String key ) {
        if ( getNull( key ) ) {
            return null;
        }
        List result = new ArrayList();
        for ( Value value : document.collectionValue( key ) ) {
            result.add( toObject( value ) );
        }
        return result;
    }


    public void setValue( String key, Object value ) {
        if ( value == null ) {
            setNull( key );
        }
        else {
            document.setValue( key, toValue( value ) );
        }
    }


    public boolean getNull( String key ) {
        Value value = document.getValue( key );
        return value == null || value.isNull();
    }


    public void setNull( String key ) {
        document.setValue( key, new Value( (byte) 0 ) );
    }


    private Application getApplication() {
        return realm != null ? realm.getApplication() : document.getApplication();
    }


    private Object toObject( Value value ) {
        if ( value == null || value.isNull() ) {
            return null;
        }
        DocumentLink link = value.documentLinkValue();
        if ( link != null ) {
            try {
                return realm.createEntity( getApplication().load( link ) );
            }
            catch ( DataNotFoundException ex ) {
                getApplication().log( ex );
                return null;
            }
        }
        return value.stringValue();
    }


    /**
     * The document value for a String, Date, Boolean, Number, Entity or Collection.
     */
    Value toValue( Object value ) {
        if ( value instanceof Value ) {
            return (Value) value;
        }
        if ( value instanceof String ) {
            return new Value( (String) value );
        }
        if ( value instanceof Date ) {
            return new Value( new DateTime( (Date) value ) );
        }
        if ( value instanceof Boolean ) {
            return new Value( ( (Boolean) value ).booleanValue() );
        }
        if ( value instanceof Number ) {
            return new Value( ( (Number) value ).doubleValue() );
        }
        if ( value instanceof Entity ) {
            return new Value( linkOf( (Entity) value ) );
        }
        if ( value instanceof Collection ) {
            ValueList list = new ValueListImpl( getApplication() );
            for ( Object element : (Collection) value ) {
                if ( element != null ) {
                    list.add( toValue( element ) );
                }
            }
            return new Value( list );
        }
        return new Value( value.toString() );
    }


    /**
     * An entity can be referred to only once it is stored as a document.
     */
    static DocumentLink linkOf( Entity entity ) {
        if ( entity instanceof AbstractEntityImpl ) {
            NamedDataSupport data = ( (AbstractEntityImpl) entity ).getData();
            if ( data instanceof DocumentNamedDataSupport ) {
                return ( (DocumentNamedDataSupport) data ).getDocument().createDocumentLink();
            }
        }
        throw new IllegalArgumentException( "Entity " + entity.getEntityType() + " '" + entity.getId()
            + "' is not stored and cannot be referred to" );
    }


    @Override
    public String toString() {
        return String.valueOf( document );
    }


}

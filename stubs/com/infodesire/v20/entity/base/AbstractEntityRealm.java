// Stand-in for the host framework (com.infodesire.v20): base realm, mapping entity types to document types and entity classes.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * A realm of one application. Each entity type is registered with the document type it is stored
 * as and its entity class, which has a constructor (EntityRealm, Document).
 */
public abstract class AbstractEntityRealm implements EntityRealm {


    private Application application;
    private Map<EntityType, String> documentTypes = new HashMap<EntityType, String>();
    private Map<String, Class<? extends Entity>> entityClasses = new HashMap<String, Class<? extends Entity>>();


    protected AbstractEntityRealm( Application application ) {
        this.application = application;
    }


    public Application getApplication() {
        return application;
    }


    public void register( EntityType type, String documentType, Class<? extends Entity> entityClass ) {
        documentTypes.put( type, documentType );
        entityClasses.put( documentType, entityClass );
    }


    public String getDocumentType( EntityType type ) {
        String documentType = documentTypes.get( type );
        if ( documentType == null ) {
            throw new IllegalArgumentException( "No document type registered for entity type " + type );
        }
        return documentType;
    }


    public Entity createEntity( Document document ) {
        if ( document == null ) {
            return null;
        }
        Class<? extends Entity> entityClass = entityClasses.get( document.getType() );
        if ( entityClass == null ) {
            throw new IllegalArgumentException( "No entity class registered for document type " + document.getType() );
        }
        try {
            Constructor<? extends Entity> constructor = entityClass.getConstructor( EntityRealm.class, Document.class );
            return constructor.newInstance( this, document );
        }
        catch ( InvocationTargetException ex ) {
            throw new IllegalStateException( "Cannot create " + entityClass.getName(), ex.getCause() );
        }
        catch ( ReflectiveOperationException ex ) {
            throw new IllegalStateException( "Cannot create " + entityClass.getName(), ex );
        }
    }


}

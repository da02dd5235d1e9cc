// Stand-in for the host framework (com.infodesire.v20): a realm, the set of entity types of one application.
package com.infodesire.v20.entity;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * A realm knows the entity types of an application and wraps a stored document as the entity of
 * its type.
 */
public interface EntityRealm {

    Application getApplication();

    /**
     * The entity that stands for the given document.
     */
    Entity createEntity( Document document );

    /**
     * The document type under which entities of the given type are stored.
     */
    String getDocumentType( EntityType type );

}

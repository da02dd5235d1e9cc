// Stand-in for the host framework (com.infodesire.v20): an entity, the typed view of one record.
package com.infodesire.v20.entity;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.gui.View;

/**
 * An entity of a realm: typed properties over named data, with the lifecycle of the record it
 * stands for.
 */
public interface Entity {

    String getId();

    /**
     * Whether the property (lower camel case, for example "toDo") is known to this entity.
     */
    boolean has( String property );

    EntityType getEntityType();

    EntityRealm getRealm();

    DocumentValidity checkValid();

    void save() throws ApplicationException, DatastoreException;

    void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException;

    void remove() throws ApplicationException, DatastoreException;

    boolean getRemoveAllowed();

    boolean getUpdateAllowed();

    boolean getReadAllowed();

    /**
     * The caption, led by the type name when typeRequired is set.
     */
    String getCaption( boolean typeRequired );

    void reload() throws DatastoreException;

    /**
     * Same type and same id.
     */
    boolean equals( Entity other );

    boolean isPersistent();

    View createView( Application application );

    IndividualAccessRights getIndividualAccessRights();

    void setIndividualAccessRights( IndividualAccessRights rights );

    /**
     * Whether setIndividualAccessRights was called since the entity was loaded or saved.
     */
    boolean rightsHaveChanged();

}

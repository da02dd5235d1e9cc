// Stand-in for the host framework (com.infodesire.v20): the collections the server defines for all applications.
package com.infodesire.v20.application;

import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.document.ValueList;

/**
 * The collections defined by the server (server components); they are made available through
 * the application's collection manager under their names.
 */
public class ServerCollectionManager {

    private final CollectionManager collectionManager;

    public ServerCollectionManager( Application application ) {
        this.collectionManager = application.getCollectionManager();
    }

    /** Makes the list the collection of the name. */
    public void register( String name, ValueList values ) {
        collectionManager.setCollection( name, values );
    }
}

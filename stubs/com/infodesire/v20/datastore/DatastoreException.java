// Stand-in for the host framework (com.infodesire.v20): an error of the document store.
package com.infodesire.v20.datastore;


/**
 * An error of the document store (load, save, delete, query).
 */
public class DatastoreException extends com.infodesire.v20.application.BsmException {

    public DatastoreException( String message ) {
        super( message );
    }

    public DatastoreException( String message, Throwable cause ) {
        super( message, cause );
    }

    public DatastoreException( Throwable cause ) {
        super( cause );
    }
}

// Stand-in for the host framework (com.infodesire.v20): a document that a link or query names is not stored.
package com.infodesire.v20.datastore;


/**
 * A document that a link names is not stored.
 */
public class DataNotFoundException extends DatastoreException {

    public DataNotFoundException( String message ) {
        super( message );
    }

    public DataNotFoundException( String message, Throwable cause ) {
        super( message, cause );
    }
}

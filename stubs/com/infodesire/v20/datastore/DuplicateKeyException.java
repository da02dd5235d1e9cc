// Stand-in for the host framework (com.infodesire.v20): a document with the same type and key is already stored.
package com.infodesire.v20.datastore;


/**
 * Saving a new document whose type and key are already stored.
 */
public class DuplicateKeyException extends DatastoreException {

    public DuplicateKeyException( String message ) {
        super( message );
    }

    public DuplicateKeyException( String message, Throwable cause ) {
        super( message, cause );
    }
}

// Stand-in for the host framework (com.infodesire.v20): receives the documents a query finds, one by one.
package com.infodesire.v20.datastore;

import com.infodesire.v20.document.Document;

/**
 * Receives the documents a query finds, one by one (Datastore.query(Query, QueryIterator)).
 */
public interface QueryIterator {

    /**
     * @param document a document found
     * @param accessRightsValidated whether the user's access to it was checked
     * @return false to stop
     */
    boolean iterate( Document document, boolean accessRightsValidated );
}

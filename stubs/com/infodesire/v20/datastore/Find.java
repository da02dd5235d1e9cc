// Stand-in for the host framework (com.infodesire.v20): finds the first document a query finds.
package com.infodesire.v20.datastore;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * Finds single documents.
 */
public class Find {

    /** The first document the query finds in the Default datastore, or null. */
    public static Document findFirst( Application application, Query query ) {
        CollectionDocument result = application.getDefaultDatastore().query( query );
        return result.getDocumentCount() == 0 ? null : result.getDocument( 0 );
    }
}

// Stand-in for the host framework (com.infodesire.v20): the plain CollectionDocument implementation.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

/**
 * The collection of documents the host creates; see {@link CollectionDocument}.
 */
public class CollectionDocumentImpl extends CollectionDocument {

    public CollectionDocumentImpl( Application application ) {
        super( application );
    }

    public CollectionDocumentImpl( Application application, String name ) {
        super( application, name );
    }

    public CollectionDocumentImpl( Application application, boolean accessControl ) {
        super( application, accessControl );
    }

    public CollectionDocumentImpl( Application application, String name, boolean accessControl ) {
        super( application, name, accessControl );
    }

    public CollectionDocumentImpl( Application application, String name, ValueList links, boolean accessControl ) {
        super( application, name, links, accessControl );
    }
}

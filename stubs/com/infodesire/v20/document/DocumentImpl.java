// Stand-in for the host framework (com.infodesire.v20): the plain Document implementation.
package com.infodesire.v20.document;

import com.infodesire.v20.application.Application;

/**
 * The document class the host creates; see {@link Document}.
 */
public class DocumentImpl extends Document {

    public DocumentImpl( Application application ) {
        super( application );
    }

    /** A copy of the stored document: type, id, fields, values and properties. */
    public DocumentImpl( Document source ) {
        super( source, true, false );
    }

    public DocumentImpl( Document source, boolean keys, boolean asNew ) {
        super( source, keys, asNew );
    }
}

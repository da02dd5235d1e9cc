// Stand-in for the host framework (com.infodesire.v20): a template made from a document that describes it.
package com.infodesire.v20.document.template.impl;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;

/**
 * A template made from a document describing the type (see DocumentHelper).
 */
public class DocumentBasedTemplate extends DocumentTemplate {

    private final boolean persistent;

    /**
     * @param persistent whether the template outlives the session (a session template does not)
     */
    public DocumentBasedTemplate( Document description, String datastore, boolean persistent ) {
        super( description, datastore );
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }
}

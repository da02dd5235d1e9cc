package de.norvovex.project;

import com.infodesire.v20.document.CollectionDocument;

/**
 * Header of a document with lines (invoice, offer, order ...). The lines take over the access
 * rights of their header.
 */
public interface Header extends BusinessObject {

    /**
     * The line documents of this header.
     */
    public CollectionDocument getLines();
}

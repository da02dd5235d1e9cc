// Stand-in for the host framework (com.infodesire.v20): helpers on document links.
package com.infodesire.v20.document.link;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.DocumentLink;

/**
 * Helpers on document links.
 */
public class Links {

    /**
     * The first key of the linked document (for a single-key type: its id); null for an empty link.
     *
     * @throws DataNotFoundException if the linked document is not stored
     */
    public static String getFirstKey( Application application, DocumentLink link ) throws DataNotFoundException {
        if ( link == null || link.getId() == null ) {
            return null;
        }
        if ( application.getDatastore( link.getDatastore() ).find( link.getType(), link.getId() ) == null ) {
            throw new DataNotFoundException( link + " not found" );
        }
        return link.getKey( 0 );
    }
}

package de.norvovex.project;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * A line that belongs to a header and takes over its access rights.
 */
public interface HeaderDependant {

    /**
     * The line document.
     */
    public Document getDocument();

    /**
     * The header of the line, or null if it has none.
     */
    public Header getHeader();

    /**
     * Set the rights of this line to those of its header.
     */
    public void adoptHeaderRights( boolean save )
            throws DatastoreException, ApplicationException;
}

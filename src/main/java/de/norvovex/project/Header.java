/*
 * Gives documents that have line documents a shared way to load those lines from a collection
 * field of links. ForeignInvoice and HeaderImpl implement getLines() by calling the default
 * getLines(String), which builds a CollectionDocument named after the field and fills it in list
 * order.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;

/**
 * Header of a document with lines (invoice, offer, order ...). The lines take over the access
 * rights of their header.
 */
public interface Header extends BusinessObject {

    /**
     * The line documents of this header.
     */
    public CollectionDocument getLines();

    /**
     * The documents the links in the collection field point to, in their order, read without
     * access control. A line that cannot be loaded is passed to the application and left out.
     */
    default CollectionDocument getLines( String linesField )
    {
        CollectionDocument lines = new CollectionDocumentImpl ( getApplication (), linesField );
        // A header lacking the field gets an empty collection, never null.
        if ( !getBobData ().hasValue ( linesField ) )
        {
            return lines;
        }

        ValueList allLines = getBobData ().collectionValue ( linesField );
        for ( int i = 0 ; i < allLines.size () ; i++ )
        {
            DocumentLink link = allLines.get ( i ).documentLinkValue ();
            // List entries whose link is null are skipped.
            if ( link == null )
            {
                continue;
            }
            link.setAccessControl ( false );
            try
            {
                Document line = getApplication ().getDocument ( link );
                // A null document is left out without any report.
                if ( line != null )
                {
                    lines.addDocument ( line );
                }
            }
            catch ( AccessException ex )
            {
                // The loop goes on after a failure, so the remaining lines are still loaded.
                getApplication ().handleException ( ex );
            }
            catch ( DataNotFoundException ex )
            {
                getApplication ().handleException ( ex );
            }
        }
        return lines;
    }
}

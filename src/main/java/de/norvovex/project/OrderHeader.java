/*
 * Header view of an order document: getLines follows each link in the OrderLines collection, with
 * access control turned off, and collects the loaded line documents in a new in-memory collection
 * named "lines", keeping the order of the links. Project handling comes from
 * DirectProjectDependant.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;

public class OrderHeader extends DirectProjectDependant implements Header
{
    public OrderHeader ( Document bobData )
    {
        super ( bobData );
    }


    @Override
    public CollectionDocument getLines ()
    {
        Application application = bobData.getApplication ();

        CollectionDocument lines = new CollectionDocumentImpl ( application, "lines" );

        ValueList allLines = bobData.collectionValue ( "OrderLines" );
        for ( int i = 0 ; i < allLines.size () ; i++ )
        {
            DocumentLink link = allLines.get ( i ).documentLinkValue ();
            // Access control is switched off on each link before it is loaded.
            link.setAccessControl ( false );

            Document temp = null;
            try
            {
                temp = application.getDocument ( link );
            }
            catch ( AccessException ex )
            {
                application.handleException ( ex );
            }
            catch ( DataNotFoundException ex )
            {
                application.handleException ( ex );
            }

            // Added even when loading failed and temp stayed null; the exception itself was passed
            // to handleException.
            lines.addDocument ( temp );
        }

        return lines;
    }
}

package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;

/**
 * Base of the headers (invoice, offer, confirmation, credit note) whose lines are listed in a
 * collection field of the header. The project is the header's field Project.
 */
public abstract class HeaderImpl extends DirectProjectDependant implements Header
{
    /**
     * The collection field listing the lines.
     */
    protected String linesField;

    public HeaderImpl ( Document bobData, String linesField )
    {
        super ( bobData );
        this.linesField = linesField;
    }


    /**
     * Resolves the links in the lines field in their order, without access control. A line that
     * cannot be loaded is passed to the application and left out.
     */
    @Override
    public CollectionDocument getLines ()
    {
        CollectionDocument lines = new CollectionDocumentImpl ( application, linesField );
        if ( !bobData.hasValue ( linesField ) )
        {
            return lines;
        }

        ValueList allLines = bobData.collectionValue ( linesField );
        for ( int i = 0 ; i < allLines.size () ; i++ )
        {
            DocumentLink link = allLines.get ( i ).documentLinkValue ();
            if ( link == null )
            {
                continue;
            }
            link.setAccessControl ( false );
            try
            {
                Document line = application.getDocument ( link );
                if ( line != null )
                {
                    lines.addDocument ( line );
                }
            }
            catch ( AccessException ex )
            {
                application.handleException ( ex );
            }
            catch ( DataNotFoundException ex )
            {
                application.handleException ( ex );
            }
        }
        return lines;
    }
}

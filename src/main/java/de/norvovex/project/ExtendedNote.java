/*
 * Joins a note spread over a chain of linked documents into one string. getNote starts from the
 * given text, loads each part without access control, appends its text and follows linkField to
 * the next part. It stops at an empty link, a part already visited, a part that cannot be read or
 * a null document.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.HashSet;
import java.util.Set;

/**
 * A note too long for its text field goes on in a linked ExtendedNote document (its field Note).
 * That document may go on in a further one through a link field of the same name as the one
 * that led to it.
 */
public class ExtendedNote
{
    /**
     * The whole note: the given start followed by the texts of the linked ExtendedNote documents.
     * A document that cannot be read ends the note there (a broken link is logged).
     *
     * @param note          the start of the note, may be null
     * @param application   the application
     * @param link          the first ExtendedNote document
     * @param linkField     the field that links on to the next part
     */
    public static String getNote ( String note, Application application, DocumentLink link, String linkField )
    {
        StringBuilder result = new StringBuilder ( note == null ? "" : note );
        // Remembering the visited links ends a chain that points back to an earlier part instead
        // of looping forever.
        Set<DocumentLink> seen = new HashSet<DocumentLink> ();
        while ( link != null && seen.add ( link ) )
        {
            Document part;
            link.setAccessControl ( false );
            try
            {
                part = application.getDocument ( link );
            }
            catch ( AccessException ex )
            {
                // Denied access ends the note silently; only DataNotFoundException is logged.
                break;
            }
            catch ( DataNotFoundException ex )
            {
                application.log ( ex );
                break;
            }
            if ( part == null )
            {
                break;
            }
            // Note is taken when present, else Text; a part with neither adds nothing, but the
            // chain still goes on.
            String text = part.hasValue ( "Note" ) ? part.stringValue ( "Note" ) : null;
            if ( text == null && part.hasValue ( "Text" ) )
            {
                text = part.stringValue ( "Text" );
            }
            if ( text != null )
            {
                result.append ( text );
            }
            // With linkField null the chain ends after the first part. Example: start "Ab", first
            // part Note "cd" linking to a part with Text "ef" that links back to the first part
            // gives "Abcdef".
            link = linkField != null && part.hasValue ( linkField ) && !part.getValue ( linkField ).isNull ()
                    ? part.documentLinkValue ( linkField ) : null;
        }
        return result.toString ();
    }
}

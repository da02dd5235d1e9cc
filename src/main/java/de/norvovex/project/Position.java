/*
 * Fills an empty Note on an offer, confirmation or invoice line from the document its Source link
 * points to, and never overwrites a note that is already there.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Helpers for positions (lines) of offers, confirmations and invoices.
 */
public class Position
{
    /**
     * Copies the Note of the line's source (a job, item, budget ...) into the line, where the
     * line has a Note that is still empty. A source that cannot be read leaves the line as it is.
     */
    public static void copyNote ( Document line )
    {
        // Both guards return early: a line without a Note field, or with a note already set, is
        // left alone, and a line without a Source has nothing to copy from.
        if ( !line.hasValue ( "Note" ) || !line.getValue ( "Note" ).isNull () )
        {
            return;
        }
        if ( !line.hasValue ( "Source" ) || line.getValue ( "Source" ).isNull () )
        {
            return;
        }
        Document source = InvoiceHeader.follow ( line, "Source" );
        // A source that follows to null, or whose Note is empty, changes nothing.
        if ( source != null && source.hasValue ( "Note" ) && !source.getValue ( "Note" ).isNull () )
        {
            line.setValue ( "Note", source.getValue ( "Note" ) );
        }
    }
}

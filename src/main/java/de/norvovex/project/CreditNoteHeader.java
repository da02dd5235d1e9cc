/*
 * Wraps a credit note header document as a header whose lines are found in CreditNoteLines.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Business object for a CreditNoteHeader document (credit note to a customer). Its lines
 * (CreditNotesLine) are listed in CreditNoteLines.
 */
public class CreditNoteHeader extends HeaderImpl
{
    public CreditNoteHeader ( Document bobData )
    {
        super ( bobData, "CreditNoteLines" );
    }
}

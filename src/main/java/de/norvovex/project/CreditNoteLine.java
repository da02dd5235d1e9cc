/*
 * Wraps a credit note line document, whose header link is the field CreditNote.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Business object for a CreditNoteLine document, a line of a CreditNote linked in CreditNote.
 */
public class CreditNoteLine extends LineImpl
{
    public CreditNoteLine ( Document bobData )
    {
        super ( bobData, "CreditNote" );
    }


    /**
     * Gives LineImpl a CreditNote for the linked header document.
     */
    @Override
    protected Header createHeader ( Document headerDocument )
    {
        return new CreditNote ( headerDocument );
    }
}

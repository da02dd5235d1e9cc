/*
 * Wraps confirmation line documents and builds new lines of a confirmation from a source document,
 * with ConfirmationHeader as the matching header type.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * Business object for a ConfirmationLine document; the confirmation is linked in Confirmation.
 */
public class ConfirmationLine extends LineImpl
{
    public ConfirmationLine ( Document bobData )
    {
        super ( bobData, "Confirmation" );
    }


    /**
     * Creates a new, unsaved line of the confirmation for a source (usually a job, see
     * InvoiceLine.fillLine) and adds it to the confirmation's ConfirmationLines (the confirmation
     * is not saved).
     */
    public ConfirmationLine ( Document confirmationHeader, Document source, byte kind,
            ComputationCache recalculateCache )
    {
        // Delegating to the wrapping constructor first sets bobData to the new document, which
        // fillLine and calculateAmount then work on.
        this ( confirmationHeader.getApplication ().createDocument ( "ConfirmationLine" ) );
        InvoiceLine.fillLine ( bobData, confirmationHeader, "Confirmation", "ConfirmationLines", source, kind,
                recalculateCache );
        // Computed after fillLine, so the amount uses the values the fill just set.
        calculateAmount ( recalculateCache );
    }


    /**
     * Gives LineImpl a ConfirmationHeader for the document linked in Confirmation.
     */
    @Override
    protected Header createHeader ( Document headerDocument )
    {
        return new ConfirmationHeader ( headerDocument );
    }
}

/*
 * Wraps credit notes line documents linked to a CreditNoteHeader through Credit. It offers two
 * recalculations: the amount from the hours, on a wrapped line, and the unit price from the
 * amount, on a bare document. Each can optionally save the line, logging a failed save instead of
 * throwing.
 */
package de.norvovex.project;

import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * Business object for a CreditNotesLine document, a line of a CreditNoteHeader linked in Credit.
 */
public class CreditNotesLine extends LineImpl
{
    public CreditNotesLine ( Document bobData )
    {
        super ( bobData, "Credit" );
    }


    @Override
    protected Header createHeader ( Document headerDocument )
    {
        return new CreditNoteHeader ( headerDocument );
    }


    /**
     * Recalculates the amount of the line from its hours (see LineImpl.calculateAmount) and saves
     * it if asked; a failed save is logged.
     */
    public void calculateSelf ( ComputationCache recalculateCache, boolean save )
    {
        // The amount is recomputed before the save, so the save writes the new amount.
        calculateAmount ( recalculateCache );
        if ( save )
        {
            try
            {
                // When save is false the change stays in memory only, and the caller must save it.
                bobData.save ( true, false );
            }
            catch ( BsmException ex )
            {
                application.log ( ex );
            }
        }
    }


    /**
     * Derives the unit price from the amount and the hours (see LineImpl.unitPriceFromAmount)
     * and saves the line if asked; a failed save is logged.
     */
    public static void calculateUnitPrice ( Document creditNotesLine, boolean save )
    {
        // Static and working on a plain Document, so callers need no CreditNotesLine wrapper to
        // use it.
        unitPriceFromAmount ( creditNotesLine );
        if ( save )
        {
            try
            {
                creditNotesLine.save ( true, false );
            }
            catch ( BsmException ex )
            {
                creditNotesLine.getApplication ().log ( ex );
            }
        }
    }
}

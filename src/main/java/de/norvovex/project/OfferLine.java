/*
 * Wraps an OfferLine document as a line whose header link is the Offer field and whose header is
 * built as an OfferHeader. The four-argument constructor creates a fresh document, lets
 * InvoiceLine.fillLine fill it from the offer header and the source, then computes the amount.
 * calculateUnitPrice goes the other way, from the amount back to a unit price.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.cache.ComputationCache;

/**
 * Business object for an OfferLine document; the offer is linked in Offer.
 */
public class OfferLine extends LineImpl
{
    public OfferLine ( Document bobData )
    {
        super ( bobData, "Offer" );
    }


    /**
     * Creates a new, unsaved line of the offer for a source (usually a job, see
     * InvoiceLine.fillLine) and adds it to the offer's OfferLines (the offer is not saved).
     */
    public OfferLine ( Document offerHeader, Document source, byte kind, ComputationCache recalculateCache )
    {
        // The new document comes from the header's own application, so the line and its offer
        // share one application.
        this ( offerHeader.getApplication ().createDocument ( "OfferLine" ) );
        InvoiceLine.fillLine ( bobData, offerHeader, "Offer", "OfferLines", source, kind, recalculateCache );
        // Runs only after fillLine, because the amount is computed from the hours that the fill
        // has just set.
        calculateSelf ( recalculateCache );
    }


    @Override
    protected Header createHeader ( Document headerDocument )
    {
        return new OfferHeader ( headerDocument );
    }


    /**
     * Recalculates the amount of the line from its hours, see LineImpl.calculateAmount.
     */
    public void calculateSelf ( ComputationCache recalculateCache )
    {
        calculateAmount ( recalculateCache );
    }


    /**
     * Derives the unit price from the amount and the hours, see LineImpl.unitPriceFromAmount.
     */
    public static void calculateUnitPrice ( Document offerLine )
    {
        unitPriceFromAmount ( offerLine );
    }
}

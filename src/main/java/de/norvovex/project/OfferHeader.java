/*
 * Keeps one surcharge line per offer in step with the offer's job lines. createSurchargePosition
 * runs for a changed offer line. It reads the surcharge percentage from the project, or else from
 * its customer, and sums AmountExternal over the job lines, taking the changed line from memory.
 * It then creates, updates or deletes the line whose Source is the project, and updates and saves
 * the offer's OfferLines with each change. isSurchargePosition and isJobLine sort lines by the
 * type of their Source link; isStored tells whether the changed line still exists.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * Business object for an OfferHeader document. Its lines are listed in OfferLines.
 * <p>
 * An offer of a project that has a surcharge on work (SurchargeForWorkCost in percent on the
 * project, else on its customer) gets one surcharge position: an offer line whose Source is the
 * project and whose amount is that percentage of the amounts of the offer's job lines.
 */
public class OfferHeader extends HeaderImpl
{
    public OfferHeader ( Document bobData )
    {
        // OfferLines names the offer's collection of lines for HeaderImpl.
        super ( bobData, "OfferLines" );
    }


    /**
     * Creates, updates or removes the surcharge position of the offer of a changed line. On an
     * update (update true) only a changed AmountExternal matters. Changes of the surcharge
     * position itself are ignored. Failures are logged.
     */
    public static void createSurchargePosition ( Application application, Document offerLine, boolean update )
    {
        if ( offerLine.getValue ( "Offer" ).isNull () )
        {
            return;
        }
        // The surcharge line never drives its own recalculation; the loop below also keeps it out
        // of the base.
        if ( isSurchargePosition ( offerLine ) )
        {
            return;
        }
        // the stored line is unchanged by AfterUpdate: the amount is compared with the one before the update
        Document before = offerLine.getDocumentBeforeUpdate ();
        // The amounts are compared exactly, so any change at all recalculates; with update false
        // the surcharge is always recalculated.
        if ( update && before != null && InvoiceLine.value ( before, "AmountExternal" ) == InvoiceLine.value ( offerLine, "AmountExternal" ) )
        {
            return;
        }

        Document offer = InvoiceHeader.follow ( offerLine, "Offer" );
        if ( offer == null )
        {
            return;
        }
        Document project = InvoiceHeader.follow ( offer, "Project" );
        if ( project == null )
        {
            return;
        }

        // A project percentage that is 0 or empty falls back to the customer's; 0 on both removes
        // the surcharge below.
        double percent = InvoiceLine.value ( project, "SurchargeForWorkCost" );
        if ( percent == 0.0 )
        {
            Document customer = InvoiceHeader.follow ( project, "Customer" );
            if ( customer != null )
            {
                percent = InvoiceLine.value ( customer, "SurchargeForWorkCost" );
            }
        }

        // sum of the job lines, the changed line taken as it is in memory
        DocumentLink changedLink = offerLine.createDocumentLink ();
        double base = 0.0;
        boolean changedListed = false;
        Document surcharge = null;
        CollectionDocument lines = new OfferHeader ( offer ).getLines ();
        for ( int i = 0 ; i < lines.getDocumentCount () ; i++ )
        {
            Document line = lines.getDocument ( i );
            if ( isSurchargePosition ( line ) )
            {
                // If several lines have a project as source, the last one found is the one
                // updated.
                surcharge = line;
                continue;
            }
            // The stored copy of the changed line may still hold its old amount, so the document
            // in memory takes its place in the sum.
            if ( line.createDocumentLink ().equals ( changedLink ) )
            {
                line = offerLine;
                changedListed = true;
            }
            if ( isJobLine ( line ) )
            {
                base += InvoiceLine.value ( line, "AmountExternal" );
            }
        }
        // A stored job line that is not yet listed in OfferLines still counts; a deleted line
        // fails isStored and is left out.
        if ( !changedListed && offerLine.getState () != 0 && isJobLine ( offerLine ) && isStored ( application, changedLink ) )
        {
            base += InvoiceLine.value ( offerLine, "AmountExternal" );
        }

        try
        {
            // With nothing to charge, the link is removed from OfferLines and the offer saved
            // before the surcharge document is deleted, so the offer is not left listing a deleted
            // line.
            if ( percent == 0.0 || base == 0.0 )
            {
                if ( surcharge != null )
                {
                    ValueList offerLines = offer.collectionValue ( "OfferLines" );
                    offerLines.remove ( new Value ( surcharge.createDocumentLink () ) );
                    offer.setValue ( "OfferLines", offerLines );
                    offer.save ( true, false );
                    surcharge.delete ( true, true, ArchiveManagerContainer.DEFAULT );
                }
                return;
            }

            if ( surcharge == null )
            {
                // A new position is one fixed-price unit, so Hours 1 and a UnitPrice equal to the
                // amount agree.
                surcharge = application.createDocument ( "OfferLine" );
                surcharge.setValue ( "Offer", offer.createDocumentLink () );
                surcharge.setValue ( "Source", project.createDocumentLink () );
                if ( surcharge.hasValue ( "Description" ) )
                {
                    surcharge.setValue ( "Description", application.getCaption ( "Document", "SurchargeForWorkCost" )
                            + " " + percent + " %" );
                }
                if ( surcharge.hasValue ( "PositionUnit" ) )
                {
                    surcharge.setValue ( "PositionUnit", "Fixed price" );
                }
                surcharge.setValue ( "Hours", 1.0 );
            }
            // Example: job lines of 1200 and 800 at 5 % give 100, which is set as AmountExternal,
            // UnitPrice and the amount before discount.
            double amount = Value.round ( base * percent / 100.0, 6 );
            surcharge.setValue ( "AmountExternal", amount );
            if ( surcharge.hasValue ( "UnitPrice" ) )
            {
                surcharge.setValue ( "UnitPrice", amount );
            }
            if ( surcharge.hasValue ( "AmountExternalOriginal2" ) )
            {
                surcharge.setValue ( "AmountExternalOriginal2", amount );
            }
            surcharge.save ( true, false );
            // listed after the save, when the new position has its key
            ValueList offerLines = offer.collectionValue ( "OfferLines" );
            offerLines.add ( new Value ( surcharge.createDocumentLink () ), (byte) 1 );
            offer.setValue ( "OfferLines", offerLines );
            offer.save ( true, false );
        }
        catch ( AccessException ex )
        {
            // Failures of either kind are only logged; the caller gets no exception.
            application.log ( ex );
        }
        catch ( BsmException ex )
        {
            application.log ( ex );
        }
    }


    /**
     * Whether a line is the surcharge position: its Source is a project.
     */
    static boolean isSurchargePosition ( Document line )
    {
        return !line.getValue ( "Source" ).isNull ()
                && "Project".equals ( line.documentLinkValue ( "Source" ).getType () );
    }


    /**
     * Whether the line is still stored (not so in AfterDelete).
     */
    private static boolean isStored ( Application application, DocumentLink link )
    {
        try
        {
            // A successful load means the line is stored; only DataNotFoundException is caught
            // here.
            application.load ( link );
            return true;
        }
        catch ( DataNotFoundException ex )
        {
            return false;
        }
    }

    private static boolean isJobLine ( Document line )
    {
        // Job lines are recognised by the type in the Source link; the linked job is not loaded.
        return !line.getValue ( "Source" ).isNull ()
                && "Job".equals ( line.documentLinkValue ( "Source" ).getType () );
    }
}

/*
 * Holds the shared logic for lines that hang off a header document such as an invoice or an offer.
 * Each subclass names the field that links its header and wraps the header in its own business
 * object through createHeader. getHeader, getProject and the rights method all start from that
 * link. calculateAmount turns Hours and UnitPrice into the amount fields and fetches a job's
 * external price when the unit price is empty; unitPriceFromAmount works the other way. Both read
 * numbers through InvoiceLine.value, so an empty field counts as 0.
 */
package de.norvovex.project;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;

/**
 * Base of the lines of a header. The header is linked in a field of the line; the line belongs
 * to the project of its header and takes over the header's rights.
 */
public abstract class LineImpl extends ProjectDependantImpl implements HeaderDependant
{
    /**
     * The field linking the header.
     */
    protected String headerField;

    public LineImpl ( Document bobData, String headerField )
    {
        super ( bobData );
        // Set once in the constructor; every header lookup goes through this field name.
        this.headerField = headerField;
    }


    /**
     * Wraps the header document in its business object.
     */
    protected abstract Header createHeader ( Document headerDocument );


    @Override
    public Document getDocument ()
    {
        return bobData;
    }


    /**
     * The header document, read without access control; null if none is linked or it cannot be
     * loaded.
     */
    public Document getHeaderDocument ()
    {
        return InvoiceHeader.follow ( bobData, headerField );
    }


    @Override
    public Header getHeader ()
    {
        Document header = getHeaderDocument ();
        if ( header == null )
        {
            return null;
        }
        // The subclass chooses the wrapping type; InvoiceLine, for example, gives an
        // InvoiceHeader.
        return createHeader ( header );
    }


    /**
     * The project of the line's own field Project if it has one set, else the project of its
     * header.
     */
    @Override
    public Project getProject ()
    {
        if ( bobData.hasValue ( "Project" ) && !bobData.getValue ( "Project" ).isNull () )
        {
            // The line's own project wins, even when it differs from the header's.
            return new DirectProjectDependant ( bobData ).getProject ();
        }
        Document header = getHeaderDocument ();
        if ( header == null )
        {
            return null;
        }
        return new DirectProjectDependant ( header ).getProject ();
    }


    /**
     * Set the rights of this line to those of its header.
     */
    @Override
    public void adoptHeaderRights ( boolean save )
            throws DatastoreException, ApplicationException
    {
        HeaderUtils.adoptHeaderRights ( this, save );
    }

    /**
     * Recalculates the amount of the line from its Hours and UnitPrice: the amount before
     * discount (AmountExternalOriginal2) is Hours x UnitPrice and AmountExternal is that less the
     * TradeDiscount in percent; a line without AmountExternalOriginal2 gets Hours x UnitPrice. An empty UnitPrice of a line
     * whose Source is a job is first set to the job's external hourly price at the header's
     * date. A line without a unit price keeps its amount.
     */
    protected void calculateAmount ( ComputationCache recalculateCache )
    {
        // Empty Hours count as 0, which gives an amount of 0 whenever a unit price is found.
        double hours = InvoiceLine.value ( bobData, "Hours" );
        Double unitPrice = null;
        if ( bobData.hasValue ( "UnitPrice" ) && !bobData.getValue ( "UnitPrice" ).isNull () )
        {
            unitPrice = bobData.doubleValue ( "UnitPrice" );
        }
        else if ( !bobData.getValue ( "Source" ).isNull ()
                && "Job".equals ( bobData.documentLinkValue ( "Source" ).getType () ) )
        {
            // A job that cannot be followed leaves unitPrice null, so the amounts stay as they
            // are.
            Document job = InvoiceHeader.follow ( bobData, "Source" );
            if ( job != null )
            {
                Document header = getHeaderDocument ();
                DateTime date = application.now ();
                // The first date field that is set, in this order, wins, so one method fits
                // invoice, offer and confirmation headers; with none set, the price is taken at
                // the current time.
                String[] dateFields = { "InvoiceDate", "OfferDate", "ConfirmationDate", "Date" };
                for ( String field : dateFields )
                {
                    if ( header != null && header.hasValue ( field ) && !header.getValue ( field ).isNull () )
                    {
                        date = header.dateTimeValue ( field );
                        break;
                    }
                }
                Projectile projectile = (Projectile) application.getComponentOfType ( Projectile.class );
                unitPrice = ExternalJobPricing.getExternalPrice ( job, projectile.getSettings (), date,
                        recalculateCache, false );
                // The price found is written back only where the field exists; otherwise it serves
                // this calculation only.
                if ( bobData.hasValue ( "UnitPrice" ) )
                {
                    bobData.setValue ( "UnitPrice", unitPrice.doubleValue () );
                }
            }
        }
        if ( unitPrice == null )
        {
            return;
        }

        // Example: 8 hours at 100 with TradeDiscount 5 give a base of 800, AmountExternal 760 and
        // TradeDiscountAbs 40.
        double base = Value.round ( hours * unitPrice.doubleValue (), 6 );
        if ( !bobData.hasValue ( "AmountExternalOriginal2" ) )
        {
            // no amount before discount: the unit price is the discounted one
            bobData.setValue ( "AmountExternal", base );
            return;
        }
        // Any base kept earlier is replaced by Hours x UnitPrice; only the discount percentage
        // carries over.
        bobData.setValue ( "AmountExternalOriginal2", base );
        double percent = InvoiceLine.value ( bobData, "TradeDiscount" );
        double amount = Value.round ( base * ( 1.0 - percent / 100.0 ), 6 );
        bobData.setValue ( "AmountExternal", amount );
        if ( bobData.hasValue ( "TradeDiscountAbs" ) )
        {
            bobData.setValue ( "TradeDiscountAbs", Value.round ( base - amount, 6 ) );
        }
    }


    /**
     * Derives the UnitPrice of a line from its amount before discount (AmountExternalOriginal2,
     * else AmountExternal) and its Hours. Lines without the field, without hours or without an
     * amount are left alone.
     */
    protected static void unitPriceFromAmount ( Document line )
    {
        if ( !line.hasValue ( "UnitPrice" ) )
        {
            return;
        }
        double hours = InvoiceLine.value ( line, "Hours" );
        String amountField = line.hasValue ( "AmountExternalOriginal2" )
                && !line.getValue ( "AmountExternalOriginal2" ).isNull () ? "AmountExternalOriginal2" : "AmountExternal";
        // Example: AmountExternalOriginal2 of 1000 over 8 hours gives a UnitPrice of 125. An empty
        // AmountExternalOriginal2 falls back to AmountExternal, and zero hours are left alone
        // rather than divided by.
        if ( hours == 0.0 || line.getValue ( amountField ).isNull () )
        {
            return;
        }
        line.setValue ( "UnitPrice", Value.round ( line.doubleValue ( amountField ) / hours, 6 ) );
    }
}

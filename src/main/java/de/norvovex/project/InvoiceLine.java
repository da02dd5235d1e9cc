/*
 * Builds invoice lines and keeps their amounts in step. The constructors create an unsaved
 * InvoiceLine document and hand it to fillLine. fillLine links the header and the source, prices
 * the line by the kind of source, numbers its automatic fields and lists the line in the header's
 * collection. The job constructor then overwrites hours and amount and derives the unit price back
 * from them. The static discount methods keep AmountExternalOriginal2, TradeDiscount,
 * TradeDiscountAbs and AmountExternal consistent, and all but calculateTradeDiscount save the line
 * themselves. value and text read fields with missing or empty values turned into 0 or null, and
 * LineImpl and OfferHeader use them too.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;

/**
 * Business object for an InvoiceLine document. The line links its invoice in Invoice and what it
 * bills in Source.
 * <p>
 * Amounts: AmountExternalOriginal2 is the amount before trade discount, TradeDiscount the
 * discount in percent, TradeDiscountAbs the discount as an amount and AmountExternal the amount
 * billed. AmountExternalOriginal keeps the first amount the line had.
 */
public class InvoiceLine extends LineImpl
{
    /** Kind of line billing the work on a job. */
    public static final byte KIND_JOB = 0;

    /** Kind of line billing a closed payment plan. */
    public static final byte KIND_PAYMENT_PLAN = 17;

    /** Kind of line billing the performance state of a project. */
    public static final byte KIND_STATE = 19;


    public InvoiceLine ( Document bobData )
    {
        // Invoice is the line's field that links its header; LineImpl follows this field to find
        // the header, the project and the rights.
        super ( bobData, "Invoice" );
    }


    /**
     * Creates a new, unsaved line of the invoice for a source document and adds it to the
     * invoice's InvoiceLines (the invoice is not saved). See fillLine for what is taken from the
     * source of each kind.
     */
    public InvoiceLine ( Document invoiceHeader, Document source, byte kind )
    {
        // The document comes from the header's application, so the line and the invoice share one
        // application; fillLine reaches the new document through bobData.
        this ( invoiceHeader.getApplication ().createDocument ( "InvoiceLine" ) );
        // The computation cache is passed as null, so a job's external price is worked out without
        // one.
        fillLine ( bobData, invoiceHeader, "Invoice", "InvoiceLines", source, kind, null );
    }


    /**
     * Creates a new, unsaved line of the invoice billing the given hours of a job for the given
     * amount (the customer times InvoiceCustomerTimes.showJobs sums on the job); the unit price is
     * the amount per hour. The line is added to the invoice's InvoiceLines (the invoice is not
     * saved).
     */
    public InvoiceLine ( Document invoiceHeader, Document job, double hours, double amount )
    {
        // fillLine first prices the job from its estimated time; the next two lines replace those
        // hours and that amount with the given ones.
        this ( invoiceHeader, job, KIND_JOB );
        setHoursAndAmount ( bobData, hours, amount );
        // Example: 7.5 hours for 600 give a UnitPrice of 80; with 0 hours the unit price set by
        // fillLine stays.
        unitPriceFromAmount ( bobData );
    }


    @Override
    protected Header createHeader ( Document headerDocument )
    {
        // LineImpl.getHeader uses this to wrap the document linked in Invoice.
        return new InvoiceHeader ( headerDocument );
    }


    /**
     * The link to the line by its key fields, also while the line is not stored yet (a link made
     * from an unsaved document has no key).
     */
    private static DocumentLink keyLink ( Document line )
    {
        // A non-zero state is taken as stored, so the platform's own link is used.
        if ( line.getState () != 0 )
        {
            return line.createDocumentLink ();
        }
        StringBuilder key = new StringBuilder ();
        // Only key fields that hold a value count, joined with a slash in field order: key fields
        // holding A and B give A/B.
        for ( int i = 0 ; i < line.size () ; i++ )
        {
            if ( line.isKey ( i ) && !line.getValue ( i ).isNull () )
            {
                key.append ( key.length () > 0 ? "/" : "" ).append ( line.stringValue ( i ) );
            }
        }
        return new DocumentLink ( line.getDatastoreName (), line.getType (), key.toString () );
    }


    /**
     * Fills a new line of a header (invoice, offer, confirmation) from its source:
     * <ul>
     * <li>a job: Hours are the job's EstimatedTime (else TargetTime), UnitPrice the job's external
     * hourly price at the header's date, PositionUnit "Hours";</li>
     * <li>a payment plan: its InvoiceAmount as a fixed price; the plan gets the invoice in its
     * field InvoiceHeader;</li>
     * <li>a performance state: the part of the project's fee (CostsAmount) that the state
     * reaches and that was not billed yet, as a fixed price; the state gets the line in its field
     * InvoiceLine and is saved.</li>
     * </ul>
     * Description, Source, the header link and the amounts are set, and the line is added to the
     * header's line collection.
     */
    static void fillLine ( Document line, Document header, String headerField, String linesField,
            Document source, byte kind, ComputationCache recalculateCache )
    {
        Application application = header.getApplication ();

        // The header link is set for every kind of source; Project is copied only when both
        // documents have that field.
        line.setValue ( headerField, header.createDocumentLink () );
        if ( line.hasValue ( "Project" ) && header.hasValue ( "Project" ) )
        {
            line.setValue ( "Project", header.getValue ( "Project" ) );
        }
        if ( source != null && line.hasValue ( "Source" ) )
        {
            line.setValue ( "Source", source.createDocumentLink () );
        }
        if ( line.hasValue ( "PositionType" ) )
        {
            line.setValue ( "PositionType", new Value ( (int) kind ) );
        }

        // These defaults hold when the source is null or of another type: one unit at price 0 as a
        // fixed price, so the amount is 0.
        double hours = 1.0;
        double unitPrice = 0.0;
        String description = null;
        String positionUnit = "Fixed price";

        if ( source != null && source.getType ().equals ( "Job" ) )
        {
            // value gives 0 for an empty field, so an empty EstimatedTime also falls back to
            // TargetTime; with both empty the hours, and so the amount, are 0.
            hours = value ( source, "EstimatedTime" );
            if ( hours == 0.0 )
            {
                hours = value ( source, "TargetTime" );
            }
            // The invoice date decides which price is valid; a header without one is priced at the
            // current time.
            DateTime date = header.hasValue ( "InvoiceDate" ) && !header.getValue ( "InvoiceDate" ).isNull ()
                    ? header.dateTimeValue ( "InvoiceDate" ) : application.now ();
            Projectile projectile = (Projectile) application.getComponentOfType ( Projectile.class );
            unitPrice = ExternalJobPricing.getExternalPrice ( source, projectile.getSettings (), date,
                    recalculateCache, false );
            description = text ( source, "Description" );
            if ( description == null )
            {
                // A job without a description is named by its own Job field.
                description = source.stringValue ( "Job" );
            }
            positionUnit = "Hours";
        }
        else if ( source != null && source.getType ().equals ( "PaymentPlan" ) )
        {
            unitPrice = value ( source, "InvoiceAmount" );
            description = text ( source, "Description" );
            if ( source.hasValue ( "InvoiceHeader" ) )
            {
                // Only the payment plan in memory is changed; this method does not save it.
                source.setValue ( "InvoiceHeader", header.createDocumentLink () );
            }
        }
        else if ( source != null && source.getType ().equals ( "State" ) )
        {
            Document project = InvoiceHeader.follow ( source, "Project" );
            if ( project != null )
            {
                // Example: CostsAmount 10000 at State 40 reaches 4000; with 2500 already in billed
                // lines the price is 1500. A state without a project keeps price 0.
                double reached = value ( project, "CostsAmount" ) * value ( source, "State" ) / 100.0;
                unitPrice = reached - State.getBilledInvoiceLinesAndSumField ( application, project, "AmountExternal" );
            }
            // The percentage is a double, so State 40 is written as 40.0.
            description = application.getCaption ( "Document", "State" ) + " " + value ( source, "State" ) + " %";
        }
        else if ( source != null )
        {
            // Other sources only give a description; price and hours keep their defaults.
            description = source.getDisplayName ( false );
        }

        if ( description != null && line.hasValue ( "Description" ) )
        {
            line.setValue ( "Description", description );
        }
        if ( line.hasValue ( "PositionUnit" ) )
        {
            line.setValue ( "PositionUnit", positionUnit );
        }
        if ( line.hasValue ( "UnitPrice" ) )
        {
            line.setValue ( "UnitPrice", unitPrice );
        }
        // Example: 2.5 hours at 80 give 200, rounded to six decimals. The original amounts get the
        // same value, so a new line starts with no difference between base and amount.
        setHoursAndAmount ( line, hours, Value.round ( hours * unitPrice, 6 ) );

        // Fields numbered automatically get their numbers now, so that the line has its key
        // before it is linked from the header and a performance state. A failure is logged.
        for ( int i = 0 ; i < line.size () ; i++ )
        {
            // Only empty fields that carry the AutoNumber property are numbered, so a number
            // already set is kept.
            if ( line.getProperty ( i, "AutoNumber" ) != null && line.getValue ( i ).isNull () )
            {
                try
                {
                    line.autoNumber ( i );
                }
                catch ( Exception ex )
                {
                    // The loop goes on after a failure; keyLink then joins only the key fields
                    // that got a value.
                    application.log ( ex );
                }
            }
        }

        if ( source != null && source.getType ().equals ( "State" ) && source.hasValue ( "InvoiceLine" ) )
        {
            // This runs after numbering so that the link carries the line's key; the state is
            // saved at once, although the line itself is not.
            source.setValue ( "InvoiceLine", keyLink ( line ) );
            try
            {
                source.save ( true, false );
            }
            catch ( BsmException ex )
            {
                application.log ( ex );
            }
        }

        // The header is changed only in memory; this method does not save it.
        if ( header.hasValue ( linesField ) )
        {
            // The collection is read, extended and written back as a whole with setValue.
            ValueList lines = header.collectionValue ( linesField );
            // (byte) 1: added only if not yet listed
            lines.add ( new Value ( keyLink ( line ) ), (byte) 1 );
            header.setValue ( linesField, lines );
        }
    }


    /**
     * Sets the Hours and the billed amount of a line, the amount before discount and the first
     * amount with it.
     */
    private static void setHoursAndAmount ( Document line, double hours, double amount )
    {
        // Hours and AmountExternal are set without a field check, so the line type must have them;
        // TradeDiscount and TradeDiscountAbs are left as they are.
        line.setValue ( "Hours", hours );
        line.setValue ( "AmountExternal", amount );
        if ( line.hasValue ( "AmountExternalOriginal" ) )
        {
            line.setValue ( "AmountExternalOriginal", amount );
        }
        if ( line.hasValue ( "AmountExternalOriginal2" ) )
        {
            line.setValue ( "AmountExternalOriginal2", amount );
        }
    }


    /**
     * Applies the trade discount in percent after it was changed.
     */
    public static void calculateTradeDiscount ( Document line )
    {
        calculateTradeDiscount ( line, true );
    }


    /**
     * Keeps the amount before discount, the discount and the billed amount consistent. With
     * fromPercent the TradeDiscount (percent) was changed: AmountExternal = base x (1 -
     * TradeDiscount / 100). Otherwise AmountExternal was changed: the discount is what lies
     * between the base and the amount. The base is AmountExternalOriginal2 (else
     * AmountExternalOriginal); an empty base is taken from AmountExternal. TradeDiscountAbs is
     * set where the line has it.
     */
    public static void calculateTradeDiscount ( Document line, boolean fromPercent )
    {
        // AmountExternalOriginal2 is chosen whenever the type has it, even if it is empty;
        // AmountExternalOriginal is used only on types without it. A type with neither field is
        // left unchanged.
        String baseField = line.hasValue ( "AmountExternalOriginal2" ) ? "AmountExternalOriginal2"
                : ( line.hasValue ( "AmountExternalOriginal" ) ? "AmountExternalOriginal" : null );
        if ( baseField == null )
        {
            return;
        }
        if ( line.getValue ( baseField ).isNull () )
        {
            if ( line.getValue ( "AmountExternal" ).isNull () )
            {
                return;
            }
            // An empty base is filled from the current amount, so a first discount applies to what
            // is billed now.
            line.setValue ( baseField, line.doubleValue ( "AmountExternal" ) );
        }

        double base = line.doubleValue ( baseField );
        double amount;
        double percent;
        if ( fromPercent )
        {
            percent = value ( line, "TradeDiscount" );
            // Example: base 200 at TradeDiscount 10 gives AmountExternal 180 and TradeDiscountAbs
            // 20; an empty TradeDiscount counts as 0 and sets the amount back to the base.
            amount = Value.round ( base * ( 1.0 - percent / 100.0 ), 6 );
            line.setValue ( "AmountExternal", amount );
        }
        else
        {
            amount = value ( line, "AmountExternal" );
            // Example: base 200 and amount 150 give 25 %; a base of zero gives 0 % rather than a
            // division by zero. An amount above the base gives a negative percentage.
            percent = base == 0.0 ? 0.0 : ( base - amount ) / base * 100.0;
            if ( line.hasValue ( "TradeDiscount" ) )
            {
                line.setValue ( "TradeDiscount", Value.round ( percent, 6 ) );
            }
        }
        if ( line.hasValue ( "TradeDiscountAbs" ) )
        {
            // Both directions leave TradeDiscountAbs equal to the base minus the amount.
            line.setValue ( "TradeDiscountAbs", Value.round ( base - amount, 6 ) );
        }
    }


    /**
     * Takes the amount billed now as the new amount before discount: AmountExternalOriginal2 =
     * AmountExternal, the discount becomes 0. The line is saved; a failure is logged.
     */
    public static void changeAmountExternalOriginal ( Document line )
    {
        // Types without AmountExternalOriginal2 are neither changed nor saved.
        if ( !line.hasValue ( "AmountExternalOriginal2" ) )
        {
            return;
        }
        // AmountExternal stays as it is; the base moves to it and both discount fields go to zero.
        line.setValue ( "AmountExternalOriginal2", value ( line, "AmountExternal" ) );
        if ( line.hasValue ( "TradeDiscount" ) )
        {
            line.setValue ( "TradeDiscount", 0.0 );
        }
        if ( line.hasValue ( "TradeDiscountAbs" ) )
        {
            line.setValue ( "TradeDiscountAbs", 0.0 );
        }
        save ( line );
    }


    /**
     * Rebuilds the amount before discount from the billed amount and the discount in percent:
     * AmountExternalOriginal2 = AmountExternal / (1 - TradeDiscount / 100), and TradeDiscountAbs
     * accordingly. A discount of 100 % leaves the base as it is. The line is saved; a failure is
     * logged.
     */
    public static void updateAmountExternalOriginal ( Document line )
    {
        if ( !line.hasValue ( "AmountExternalOriginal2" ) )
        {
            return;
        }
        double amount = value ( line, "AmountExternal" );
        double percent = value ( line, "TradeDiscount" );
        // At 100 % or more the formula would divide by zero or turn negative, so the base and
        // TradeDiscountAbs are kept; the line is saved either way.
        if ( percent < 100.0 )
        {
            // Example: AmountExternal 180 at 10 % gives base 200 and TradeDiscountAbs 20.
            double base = Value.round ( amount / ( 1.0 - percent / 100.0 ), 6 );
            line.setValue ( "AmountExternalOriginal2", base );
            if ( line.hasValue ( "TradeDiscountAbs" ) )
            {
                line.setValue ( "TradeDiscountAbs", Value.round ( base - amount, 6 ) );
            }
        }
        save ( line );
    }


    private static void save ( Document line )
    {
        try
        {
            // The error is logged and not rethrown, so callers cannot tell whether the save
            // worked.
            line.save ( true );
        }
        catch ( BsmException ex )
        {
            line.getApplication ().log ( ex );
        }
    }


    /**
     * The number in a field, 0 when the field is missing or empty.
     */
    static double value ( Document document, String field )
    {
        // A missing field and an empty value both read as 0, so callers cannot tell them apart
        // from a real 0.
        if ( !document.hasValue ( field ) || document.getValue ( field ).isNull () )
        {
            return 0.0;
        }
        return document.doubleValue ( field );
    }


    /**
     * The text in a field, null when the field is missing or empty.
     */
    static String text ( Document document, String field )
    {
        if ( !document.hasValue ( field ) || document.getValue ( field ).isNull () )
        {
            return null;
        }
        return document.stringValue ( field );
    }
}

/*
 * Resolves the documents an invoice refers to and prepares its billing period. The getters go
 * through follow, which loads a link field without access control and yields null for an empty
 * field, denied access or missing data, so callers must expect null. dateLimitExpressionInvoice
 * builds an inclusive InvoiceDate range for queries. presetBillingPeriod fills DateEnd and then
 * DateBegin, looking for the latest earlier end among the project's other invoices.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;

/**
 * Business object for an InvoiceHeader document. Its lines are listed in InvoiceLines, the
 * billed period is DateBegin to DateEnd.
 */
public class InvoiceHeader extends HeaderImpl
{
    public InvoiceHeader ( Document bobData )
    {
        super ( bobData, "InvoiceLines" );
    }


    /**
     * The project document of the invoice, null if none is set or it cannot be loaded.
     */
    public Document getProjectDocument ()
    {
        return follow ( bobData, "Project" );
    }


    /**
     * The value added tax document (field ValueAddedTax), null if none.
     */
    public Document getValueAddedTax ()
    {
        return follow ( bobData, "ValueAddedTax" );
    }


    /**
     * The customer of the invoice: its own field Customer, else the customer of its project.
     */
    public Document getCustomer ()
    {
        // The project's Customer is used only when the invoice's own Customer is empty or cannot
        // be loaded.
        Document customer = follow ( bobData, "Customer" );
        if ( customer != null )
        {
            return customer;
        }
        Document project = getProjectDocument ();
        if ( project == null )
        {
            return null;
        }
        return follow ( project, "Customer" );
    }


    /**
     * The condition "InvoiceDate from begin to end" for a query on invoices; either bound may be
     * null, with both null there is no condition and null is returned.
     */
    public static QueryExpression dateLimitExpressionInvoice ( DateTime begin, DateTime end )
    {
        // Callers must check for null before adding the result to a query.
        if ( begin == null && end == null )
        {
            return null;
        }
        if ( end == null )
        {
            return Query.exp ( "InvoiceDate", ">=", new Value ( begin ) );
        }
        if ( begin == null )
        {
            return Query.exp ( "InvoiceDate", "<=", new Value ( end ) );
        }
        // Both bounds are inclusive, so an invoice dated exactly on begin or end is included.
        QueryExpression[] both = new QueryExpression[2];
        both[0] = Query.exp ( "InvoiceDate", ">=", new Value ( begin ) );
        both[1] = Query.exp ( "InvoiceDate", "<=", new Value ( end ) );
        return new QueryExpression ( true, both );
    }


    /**
     * Presets the billed period of a new invoice where it is empty: DateEnd is the InvoiceDate
     * (else today); DateBegin is the day after the latest DateEnd of the project's other
     * invoices that are not cancelled, else the first day of DateEnd's month. Down payments and
     * fixed price invoices bill no period and are left alone.
     */
    public static void presetBillingPeriod ( Document invoiceHeader )
    {
        // Document types that lack either field are left untouched.
        if ( !invoiceHeader.hasValue ( "DateBegin" ) || !invoiceHeader.hasValue ( "DateEnd" ) )
        {
            return;
        }
        // A null BillingPeriod becomes "" and is handled as a normal period.
        String billingPeriod = invoiceHeader.getValue ( "BillingPeriod" ).isNull () ? ""
                : invoiceHeader.stringValue ( "BillingPeriod" );
        if ( billingPeriod.equals ( "DownPayment" ) || billingPeriod.equals ( "Fixed" ) )
        {
            return;
        }

        Application application = invoiceHeader.getApplication ();

        DateTime end;
        if ( !invoiceHeader.getValue ( "DateEnd" ).isNull () )
        {
            end = invoiceHeader.dateTimeValue ( "DateEnd" );
        }
        else
        {
            // DateEnd is written here, so it stays set even when the check below finds DateBegin
            // already filled.
            end = invoiceHeader.getValue ( "InvoiceDate" ).isNull () ? application.now ()
                    : invoiceHeader.dateTimeValue ( "InvoiceDate" );
            invoiceHeader.setValue ( "DateEnd", end );
        }

        if ( !invoiceHeader.getValue ( "DateBegin" ).isNull () )
        {
            return;
        }

        DateTime lastEnd = null;
        // Without a Project no query runs, and DateBegin becomes the first day of DateEnd's month.
        if ( !invoiceHeader.getValue ( "Project" ).isNull () )
        {
            Query query = new Query ();
            query.setDocumentType ( "InvoiceHeader" );
            query.setAccessControl ( false );
            query.add ( Query.exp ( "Project", "=", invoiceHeader.getValue ( "Project" ) ) );
            query.add ( Query.exp ( "InvoiceStatus", "!=", new Value ( InvoiceStatus.CANCELLED.toString () ) ) );
            CollectionDocument invoices = application.performQuery ( query );
            for ( int i = 0 ; i < invoices.getDocumentCount () ; i++ )
            {
                Document other = invoices.getDocument ( i );
                // The invoice itself is recognised by an equal Invoice string; when this header's
                // Invoice is null, this test skips no result.
                if ( other.stringValue ( "Invoice" ) != null
                        && other.stringValue ( "Invoice" ).equals ( invoiceHeader.stringValue ( "Invoice" ) ) )
                {
                    continue;
                }
                if ( other.getValue ( "DateEnd" ).isNull () )
                {
                    continue;
                }
                DateTime otherEnd = other.dateTimeValue ( "DateEnd" );
                // Only ends strictly before this invoice's end count, and the latest of them wins.
                // Example: with other invoices ending on day 10 and day 20 of the month and this
                // one on day 31, lastEnd is day 20, so DateBegin becomes day 21; an invoice ending
                // on day 31 or later is ignored.
                if ( otherEnd.compareTo ( end ) < 0 && ( lastEnd == null || lastEnd.compareTo ( otherEnd ) < 0 ) )
                {
                    lastEnd = otherEnd;
                }
            }
        }

        DateTime begin;
        if ( lastEnd != null )
        {
            // A new DateTime is built from the time value so that add and set work on a new
            // object, not on the values read from the documents.
            begin = new DateTime ( lastEnd.getTime () );
            begin.add ( java.util.Calendar.DAY_OF_MONTH, 1 );
        }
        else
        {
            begin = new DateTime ( end.getTime () );
            begin.set ( java.util.Calendar.DAY_OF_MONTH, 1 );
        }
        invoiceHeader.setValue ( "DateBegin", begin );
    }


    /**
     * Follows a link field without access control; null when it is empty or cannot be loaded.
     */
    static Document follow ( Document document, String field )
    {
        // An empty or missing field returns null without any load.
        if ( !document.hasValue ( field ) || document.getValue ( field ).isNull () )
        {
            return null;
        }
        Application application = document.getApplication ();
        DocumentLink link = document.documentLinkValue ( field );
        link.setAccessControl ( false );
        try
        {
            return application.getDocument ( link );
        }
        catch ( AccessException ex )
        {
            // Denied access yields null without a log entry; only missing data is logged.
            return null;
        }
        catch ( DataNotFoundException ex )
        {
            application.log ( ex );
            return null;
        }
    }
}

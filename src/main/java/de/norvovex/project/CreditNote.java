/*
 * Wraps credit note documents and turns a credit note into a negative payment of its invoice.
 * alterPayment finds the invoice, looks for an existing Payment of that credit note by link or by
 * description, creates one if none exists, writes the negated amount and percentage, saves it, and
 * finally asks Payment to recompute the invoice's paid percentage.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.document.Value;

/**
 * Business object for a CreditNote document: a credit on an invoice (field Invoice). Its lines
 * (CreditNoteLine) are listed in CreditNoteLines; AmountNet is their sum and Amount the gross
 * amount.
 */
public class CreditNote extends HeaderImpl
{
    public CreditNote ( Document bobData )
    {
        super ( bobData, "CreditNoteLines" );
    }


    /**
     * Books the credit note as a (negative) payment of its invoice: the credit note's payment
     * (a Payment of the invoice whose CreditNote links to it, or, where Payment has no such
     * field, whose Description names it) is created or updated with Receipt = -Amount and the
     * matching negative PercentPayment of the invoice total. Then the invoice's paid percentage
     * is recomputed. A credit note without invoice books nothing.
     */
    public static void alterPayment ( Document creditNote )
            throws DatastoreException, ApplicationException
    {
        // InvoiceHeader.follow gives null for a credit note without an invoice, which ends the
        // method before any query or write.
        Document invoice = InvoiceHeader.follow ( creditNote, "Invoice" );
        if ( invoice == null )
        {
            return;
        }
        Application application = creditNote.getApplication ();

        // Built from the caption and the display name at call time. It serves as the match key
        // when Payment has no CreditNote field, and as the text written into a new payment's
        // Description.
        String description = application.getCaption ( "Document", "CreditNote" ) + " "
                + creditNote.getDisplayName ( false );
        DocumentTemplate paymentTemplate = application.getTemplate ( "Payment" );
        // Checked on the template rather than on a document, so the query can pick its match field
        // before any payment exists.
        boolean linkField = paymentTemplate != null && paymentTemplate.hasValue ( "CreditNote" );

        Query query = new Query ();
        query.setDocumentType ( "Payment" );
        query.setAccessControl ( false );
        query.add ( Query.exp ( "Invoice", "=", new Value ( invoice.createDocumentLink () ) ) );
        if ( linkField )
        {
            query.add ( Query.exp ( "CreditNote", "=", new Value ( creditNote.createDocumentLink () ) ) );
        }
        else
        {
            query.add ( Query.exp ( "Description", "=", new Value ( description ) ) );
        }
        CollectionDocument found = application.performQuery ( query );

        Document payment;
        // Only the first match is updated; any further matching payments are left as they are.
        if ( found.getDocumentCount () > 0 )
        {
            payment = found.getDocument ( 0 );
        }
        else
        {
            // A new payment gets its Invoice and, where the fields exist, its CreditNote link,
            // Description and the invoice's Project. An existing payment keeps these fields and
            // only has its amounts updated below.
            payment = application.createDocument ( "Payment" );
            payment.setValue ( "Invoice", invoice.createDocumentLink () );
            if ( linkField )
            {
                payment.setValue ( "CreditNote", creditNote.createDocumentLink () );
            }
            if ( payment.hasValue ( "Description" ) )
            {
                payment.setValue ( "Description", description );
            }
            if ( payment.hasValue ( "Project" ) && invoice.hasValue ( "Project" ) )
            {
                payment.setValue ( "Project", invoice.getValue ( "Project" ) );
            }
        }

        double amount = InvoiceLine.value ( creditNote, "Amount" );
        // The sign is flipped, e.g. Amount 119.0 gives Receipt -119.0.
        payment.setValue ( "Receipt", -amount );
        if ( payment.hasValue ( "PercentPayment" ) )
        {
            double total = InvoiceLine.value ( invoice, "InvoiceTotal" );
            // With InvoiceTotal 1000.0 and Amount 119.0 the percentage is -11.9; a total of 0.0
            // writes 0.0 instead of dividing by zero.
            payment.setValue ( "PercentPayment", total == 0.0 ? 0.0 : Value.round ( -amount / total * 100.0, 6 ) );
        }
        // The date is filled only when empty, so updating an existing payment keeps its original
        // date.
        if ( payment.hasValue ( "Date" ) && payment.getValue ( "Date" ).isNull () )
        {
            payment.setValue ( "Date", application.now () );
        }
        payment.save ( true );

        // Runs after the payment is saved.
        Payment.updatePaymentPercentage ( invoice, true );
    }
}

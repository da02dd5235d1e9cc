/*
 * Handles document events for invoice recipients: validity checks, rights creation and upkeep of
 * the DLV status before saving. Before insert, it creates rights through InvoiceRecipient with
 * true and then derives the status; before update, it only derives the status. Validation merges
 * the generic validator result with the document's own validity and adds a check that the
 * recipients' percentages stay within 100. Any failure is stored on the document, because
 * actionPerformed discards the boolean that valid returns.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.InvoiceRecipient;

import java.awt.event.ActionEvent;

public class ActionListener_InvoiceRecipient implements ExtendedActionListener {

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {

        // The event source is expected to be the document itself; any other source fails this cast
        // with a ClassCastException.
        Document document = (Document) e.getSource();

        if ( e.getActionCommand().equals( "AfterCreate" ) ) {
        } else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            this.valid( document );
        } else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            this.acceptChange( document );
        } else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
            InvoiceRecipient im = new InvoiceRecipient( document );
            im.createRights( true );
            // Runs after createRights, so the status is derived on the same document just before
            // it is stored.
            updateStatus( document );
        } else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
            updateStatus( document );
        } else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
        }
    }


    /**
     * The status is only derived when hasValue holds for all four fields; otherwise DLV is left as
     * it is.
     */
    private void updateStatus( Document document ) {
        if ( document.hasValue( "DLV" )
            && document.hasValue( "Date" )
            && document.hasValue( "DLVSend" )
            && document.hasValue( "DLVBack" ) ) {

            String status = document.stringValue( "DLV" );
            DateTime today = document.getApplication().getLocalTime().today();

            // A status of "no DLV" is kept as set, while a null status falls into the else branch
            // and is recomputed like any other value.
            if ( status != null && status.equals( "no DLV" ) ) {
                // don't change anything
            }
            else {
                // The furthest stage reached wins: DLVBack on or before today gives "signed", else
                // DLVSend gives "sent", else Date gives "created", and with none reached the
                // default stays. For example, Date yesterday, DLVSend tomorrow and DLVBack empty
                // yields "created".
                status = "before creation";
                if ( !document.getValue( "DLVBack" ).isNull()
                    && document.dateValue( "DLVBack" ).compare( today ) <= 0 ) {
                    status = "signed";
                }
                else if ( !document.getValue( "DLVSend" ).isNull()
                    && document.dateValue( "DLVSend" ).compare( today ) <= 0 ) {
                    status = "sent";
                }
                else if ( !document.getValue( "Date" ).isNull()
                    && document.dateValue( "Date" ).compare( today ) <= 0 ) {
                    status = "created";
                }
                document.setValue( "DLV", status );
            }
        }
    }


    protected boolean valid( Document document ) {

        Application application = document.getApplication();

        DocumentValidator validator = new DocumentValidator();
        // Either the validator result or the document's validity may be null here; the merged
        // value is non-null only if something has been reported.
        DocumentValidity validity = validator.validate(document);
        this.acceptChange( document );
        if ( validity == null ) {
            validity = document.getValidity();
        }
        else {
            validity.add(document.getValidity());
        }

        /*
         * Add a check to verify that the sum of percentages for all invoice recipients for
         * this project does not exceed 100%:
         */
        Query query = new Query();
        query.setAccessControl(false);
        query.setDocumentType("InvoiceRecipient");
        query.addQueryExpression(new QueryExpression("Project",
                (byte) 0, document.getValue("Project")));
        query.addQueryExpression(new QueryExpression("Customer",
                (byte) 1, document.getValue("Customer")));
        // Fetches recipients matching this document's Project and Customer with access control
        // off, so rows the user cannot see still count toward the total.
        CollectionDocument result = application.performQuery(query);
        double sumPercent = 0.0;
        if ( document.getValue("Percentage") != null
                && !document.getValue("Percentage").isNull() ) {
            // The document's own percentage is added first. For example, 40 here plus stored rows
            // of 30 and 35 gives 105, which exceeds 100 and marks Percentage with level 2.
            sumPercent += document.doubleValue("Percentage");
        }
        for ( int i = 0; i < result.getDocumentCount(); i++ ) {
            Document recipientDoc = result.getDocument(i);
            if ( recipientDoc.getValue("Percentage") != null
                    && !recipientDoc.getValue("Percentage").isNull() ) {
                sumPercent += recipientDoc.doubleValue("Percentage");
            }
        }
        if ( sumPercent > 100.0 ) {
            if ( validity == null ) {
                validity = new DocumentValidity(document, (byte) 2, null);
            }
            validity.invalidateField("Percentage", (byte) 2,
                application.getCaption("Error",
                        "The sum of percentages for the recipients of invoices for this project"
                                + " may not exceed 100%"));
        }

        // A non-null validity means some check failed; it is stored on the document so the caller
        // sees it, and the method reports false.
        if ( validity != null ) {

            document.setValidity( validity );

            return false;

        }
        else {
            return true;
        }

    } // valid


    /**
     * Returns true without altering the document, since the local validity is null.
     */
    protected boolean acceptChange(Document document) {

        DocumentValidity validity = null;

        if (validity != null) {

            document.setValidity(validity);

            return false;

        }
        else {

            return true;

        }
    } // acceptChange


}

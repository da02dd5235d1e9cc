/*
 * Wraps a foreign invoice line document (bobData) and reads its amounts, cash-up flag and linked
 * cost type, invoice and project. Linked documents are resolved through the document's
 * Application: a failed lookup is passed to handleException and yields null, while a broken
 * project link raises a RuntimeException. getHeader wraps the linked invoice as a ForeignInvoice
 * header, which HeaderUtils.adoptHeaderRights uses to copy that invoice's access rights onto this
 * line. getSurchargeForWorkCost looks for a surcharge on the project first, then on the project's
 * customer.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.projectile.Projectile;

public class ForeignInvoiceLine extends ProjectDependantImpl
        implements HeaderDependant {

    /**
     * The document is kept by the superclass as bobData, and every getter in this class reads from
     * it.
     */
    public ForeignInvoiceLine( Document bobData ) {
        super( bobData );
    }

    /**
     * Unser Anteil am Rechnungsbetrag
     */
    public double getAmountInternal() {
        return bobData.doubleValue( "AmountInternal" );
    }

    /**
     * Liefert den Wert "CashUp"; false, wenn er nicht vorhanden ist.
     */
    public boolean isCashUp() {
        // Defaults to false, so a missing CashUp field reads the same as an unset one.
        boolean cashUp = false;
        Value cashUpSet = bobData.getValue( "CashUp" );
        if ( cashUpSet != null ) {
            cashUp = cashUpSet.booleanValue();
        }
        return cashUp;
    }

    /**
     * Kostenart
     */
    public Document getCost() {
        Value value = bobData.getValue( "Cost" );
        // A missing field and a null value both return null without a lookup. If the lookup
        // throws, the exception goes to handleException, and if that returns, document is still
        // null and null is returned.
        if ( value != null && !value.isNull() ) {
            DocumentLink documentLink = value.documentLinkValue();
            Document document = null;
            Application application = bobData.getApplication();
            try {
                document = application.getDocument( documentLink );
            } catch ( AccessException ex ) {
                application.handleException( ex );
            } catch ( DataNotFoundException ex ) {
                application.handleException( ex );
            }
            return document;
        }
        return null;
    }

    @Override
    public Header getHeader() {
        // A line without an invoice has no header, so adoptHeaderRights leaves such a line
        // unchanged.
        Document foreignInvoice = getInvoice();
        if ( foreignInvoice == null ) {
            return null;
        }
        return new ForeignInvoice( foreignInvoice );
    }

    public Document getInvoice() {
        // Resolves the Invoice link the same way getCost resolves Cost: null for a missing or
        // empty field, and null after a handled lookup failure.
        Value value = bobData.getValue( "Invoice" );
        if ( value != null && !value.isNull() ) {
            DocumentLink documentLink = value.documentLinkValue();
            Document document = null;
            Application application = bobData.getApplication();
            try {
                document = application.getDocument( documentLink );
            } catch ( AccessException ex ) {
                application.handleException( ex );
            } catch ( DataNotFoundException ex ) {
                application.handleException( ex );
            }
            return document;
        }
        return null;
    }

    @Override
    public Document getDocument() {
        // Returns the wrapped document itself, not a copy, so HeaderUtils changes and saves this
        // very document.
        return bobData;
    }

    @Override
    public Project getProject() {
        try {
            // A denied access gives a null project, but a link to a document that does not exist
            // is treated as a hard error.
            return new Project( bobData.followLinks( "Project", false, false, true, false ) );
        } catch ( AccessException ex ) {
            return null;
        } catch ( DataNotFoundException ex ) {
            throw new RuntimeException( "Broken link from '" + bobData + "' via"
                    + " Project" );
        }
    }

    public de.norvovex.projectile.Cost getCosts() {
        double internal = 0;
        double nettoExternal = 0;
        double bruttoExternal = 0;

        Application application = bobData.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );

        // One zero Value fills the first, third and fifth constructor slots; the internal slot
        // gets AmountInternal and the external brutto slot gets AmountExternal.
        Value value = new Value( 0.00 );
        internal = bobData.doubleValue( "AmountInternal" );
        nettoExternal = bobData.doubleValue( "AmountInternal" );
        bruttoExternal = bobData.doubleValue( "AmountExternal" );

        return new de.norvovex.projectile.Cost(
                value, new Value( internal ),
                value, new Value( bruttoExternal ),
                value, new Value( nettoExternal ),
                projectile );
    }

    /**
     * Order of lookup: the project's SurchargeForWorkCost if it is set, else the customer's, else
     * 0. Example: the project field exists but is null and the customer has 12.5, so the result is
     * 12.5. If the project has no such field at all, the customer is never consulted.
     */
    public double getSurchargeForWorkCost() {
        double surcharge = 0;
        Document line = getDocument();
        if ( line != null ) {
            Application application = line.getApplication();
            if ( !line.getValue( "Project" ).isNull() ) {
                Document projectDoc = null;
                try {
                    // An AccessException leaves projectDoc null, so the result is 0 without
                    // logging; other datastore errors are logged and also give 0.
                    projectDoc = line.followLink( "Project", false );
                } catch ( AccessException ex ) {
                } catch ( DatastoreException ex ) {
                    application.log( ex );
                }
                if ( projectDoc != null && projectDoc.hasValue( "SurchargeForWorkCost" ) ) {
                    if ( !projectDoc.getValue( "SurchargeForWorkCost" ).isNull() ) {
                        return projectDoc.doubleValue( "SurchargeForWorkCost" );
                    } else if ( !projectDoc.getValue( "Customer" ).isNull() ) {
                        Document customerDoc = null;
                        try {
                            customerDoc = projectDoc.followLink( "Customer", false );
                        } catch ( AccessException ex ) {
                        } catch ( DatastoreException ex ) {
                            application.log( ex );
                        }
                        if ( customerDoc != null && customerDoc.hasValue( "SurchargeForWorkCost" )
                                && !customerDoc.getValue( "SurchargeForWorkCost" ).isNull() ) {
                            return customerDoc.doubleValue( "SurchargeForWorkCost" );
                        }
                    }
                }
            }

        }
        return surcharge;
    }

    /**
     * Set the rights of this invoice line to those of its invoice.
     */
    @Override
    public void adoptHeaderRights( boolean save )
            throws DatastoreException, ApplicationException {
        // The rights are copied only when getHeader finds an invoice; see HeaderUtils for how
        // saving is done.
        HeaderUtils.adoptHeaderRights( this, save );
    }
}

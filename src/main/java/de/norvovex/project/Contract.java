/*
 * Wraps contract documents and keeps a contract's sum in step with its payment plans.
 * refreshContractSum queries all PaymentPlan documents that link to the contract, adds up their
 * InvoiceAmount, and writes the rounded total into whichever sum field the contract has.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * Business object for a Contract document (a customer contract of a project, billed through
 * payment plans).
 */
public class Contract extends DirectProjectDependant
{
    public Contract ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * Sets the sum of the contract (field ContractSum, else Amount) to the sum of the
     * InvoiceAmounts of its payment plans (PaymentPlan documents whose Contract links to it) and
     * saves the contract without notifying its listeners. A contract without such a field, or a
     * failed save, changes nothing (the failure is logged).
     */
    public static void refreshContractSum ( Document contract )
    {
        // A null contract is ignored, so callers may pass an unresolved link result directly.
        if ( contract == null )
        {
            return;
        }
        // ContractSum wins when both fields exist; Amount is used only as the fallback.
        String sumField = contract.hasValue ( "ContractSum" ) ? "ContractSum"
                : ( contract.hasValue ( "Amount" ) ? "Amount" : null );
        if ( sumField == null )
        {
            return;
        }

        Application application = contract.getApplication ();
        Query query = new Query ();
        query.setDocumentType ( "PaymentPlan" );
        // Access control is off so the query finds every payment plan of the contract.
        query.setAccessControl ( false );
        query.add ( Query.exp ( "Contract", "=", new Value ( contract.createDocumentLink () ) ) );
        CollectionDocument plans = application.performQuery ( query );

        double sum = 0.0;
        // With no plans the loop does not run and a sum of 0.0 is written.
        for ( int i = 0 ; i < plans.getDocumentCount () ; i++ )
        {
            sum += InvoiceLine.value ( plans.getDocument ( i ), "InvoiceAmount" );
        }

        // Rounding to six places removes float noise, e.g. 0.1 + 0.2 = 0.30000000000000004 is
        // stored as 0.3.
        contract.setValue ( sumField, Value.round ( sum, 6 ) );
        try
        {
            contract.save ( true, false );
        }
        catch ( BsmException ex )
        {
            application.log ( ex );
        }
    }
}

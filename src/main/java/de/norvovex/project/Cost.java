/*
 * Wraps cost documents and prepares the account choice of a receipt. loadAccounts reads every
 * Account document, keeps those that are not collective and belong to no project or to the
 * receipt's project, and publishes them as a named collection that the receipt's Account field is
 * pointed at.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;

/**
 * Business object for a Cost document (a cost type that receipts are booked on).
 */
public class Cost extends BusinessObjectImpl
{
    /** Category of a collective account, which takes no bookings itself. */
    public static final String COLLECTIVE_ACCOUNT = "Sammelkonto";

    public Cost ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * Lets the field Account of a receipt offer the accounts a receipt can be paid from: the
     * accounts without a project and those of the receipt's project, except collective accounts.
     * They are put into the collection "Accounts_For_" plus the receipt's project key (or
     * "General"), which the field Account is set to offer. The view, if any, is not redrawn here.
     * Receipts without an Account field are left alone.
     */
    public static void loadAccounts ( Document receipt, View view )
    {
        // The check comes first, so document types without an Account field skip the whole account
        // query.
        if ( !receipt.hasValue ( "Account" ) )
        {
            return;
        }
        Application application = receipt.getApplication ();

        // A receipt with no Project field, or with an empty one, counts as having no project, so
        // only general accounts are offered.
        Value project = receipt.hasValue ( "Project" ) ? receipt.getValue ( "Project" ) : null;
        boolean withProject = project != null && !project.isNull ();

        Query query = new Query ();
        query.setDocumentType ( "Account" );
        query.setAccessControl ( false );
        // All accounts are loaded and then filtered in memory.
        CollectionDocument all = application.performQuery ( query );

        ValueList accounts = new ValueListImpl ( application );
        for ( int i = 0 ; i < all.getDocumentCount () ; i++ )
        {
            Document account = all.getDocument ( i );
            // An account counts as collective only when its AccountCategory is set and equals
            // COLLECTIVE_ACCOUNT; a missing or empty category keeps the account.
            if ( account.hasValue ( "AccountCategory" ) && !account.getValue ( "AccountCategory" ).isNull ()
                    && COLLECTIVE_ACCOUNT.equals ( account.stringValue ( "AccountCategory" ) ) )
            {
                continue;
            }
            boolean general = !account.hasValue ( "Project" ) || account.getValue ( "Project" ).isNull ();
            // An account linked to a different project is dropped: for example, with receipt
            // project P1, accounts of P1 and accounts without a project stay, and accounts of P2
            // go.
            boolean ofProject = withProject && !general
                    && project.documentLinkValue ().equals ( account.documentLinkValue ( "Project" ) );
            if ( general || ofProject )
            {
                accounts.add ( new Value ( account.createDocumentLink () ), (byte) 1 );
            }
        }

        // Receipts of the same project share one collection name, so each call replaces the
        // earlier list for that project; without a project the name is Accounts_For_General.
        String name = "Accounts_For_" + ( withProject ? project.documentLinkValue ().toString () : "General" );
        CollectionManager collectionManager = application.getCollectionManager ();
        collectionManager.setCollection ( name, accounts );
        // The Collection property of the Account field is set to the collection name.
        receipt.setProperty ( "Account", "Collection", new Value ( name ) );
    }
}

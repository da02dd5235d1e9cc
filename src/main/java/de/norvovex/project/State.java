/*
 * Reads and creates the performance states of a project. Every lookup starts from one query,
 * without access control, for the project's State documents. getHighestBilledState filters that
 * result through isBilled, which follows a state's invoice line to its invoice, and
 * getNewestStateDoc picks the latest state using compare. createState builds an unsaved state
 * stamped with the current time, and getBilledInvoiceLinesAndSumField totals a field over the
 * lines of billed invoices, independently of any state.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.Projectile;

/**
 * Business object for a State document: the performance state of a project (field State, in
 * percent of the project's fee) reported at ReportDate. A state is billed through an invoice
 * line (field InvoiceLine); Billed marks it as billed.
 */
public class State extends DirectProjectDependant
{
    public State ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * The highest State (percent) of the project's states that are billed: marked Billed, or
     * with an InvoiceLine whose invoice is billed. 0 if none is.
     */
    public static double getHighestBilledState ( Application application, Document project )
    {
        // Starting at 0 means that a project with no billed state, or with billed states only at
        // or below 0, gives 0.
        double highest = 0.0;
        CollectionDocument states = getStates ( application, project );
        for ( int i = 0 ; i < states.getDocumentCount () ; i++ )
        {
            Document state = states.getDocument ( i );
            if ( isBilled ( state ) )
            {
                highest = Math.max ( highest, InvoiceLine.value ( state, "State" ) );
            }
        }
        return highest;
    }


    /**
     * The project's state with the latest ReportDate (of equal dates the one modified last), or
     * null if the project has no state.
     */
    public static Document getNewestStateDoc ( Application application, Document project )
    {
        Document newest = null;
        CollectionDocument states = getStates ( application, project );
        for ( int i = 0 ; i < states.getDocumentCount () ; i++ )
        {
            Document state = states.getDocument ( i );
            // An empty ReportDate sorts earliest, so any dated state beats an undated one. On
            // equal dates the later LastModified wins, and on a full tie the state that came first
            // in the query result is kept.
            if ( newest == null || compare ( state, newest, "ReportDate" ) > 0
                    || ( compare ( state, newest, "ReportDate" ) == 0 && compare ( state, newest, "LastModified" ) > 0 ) )
            {
                newest = state;
            }
        }
        return newest;
    }


    /**
     * The State (percent) of the project's newest state (see getNewestStateDoc), an empty number
     * if the project has no state.
     */
    public static Value getNewestState ( Application application, Document project )
    {
        Document newest = getNewestStateDoc ( application, project );
        if ( newest == null || newest.getValue ( "State" ).isNull () )
        {
            // A missing state and a state with an empty State field both take this path, so the
            // caller cannot tell them apart.
            return new Value ( (byte) 2 );
        }
        return new Value ( newest.getValue ( "State" ) );
    }


    /**
     * A new, unsaved state of the project with the given State (percent), reported now. With
     * byCurrentUser the current user is entered as its Employee, where the state has that field.
     */
    public static Document createState ( Application application, Document project, double state,
            boolean byCurrentUser )
    {
        Document stateDoc = application.createDocument ( "State" );
        stateDoc.setValue ( "Project", project.createDocumentLink () );
        stateDoc.setValue ( "State", state );
        // ReportDate and LastModified get the same instant, so a state created later wins the
        // newest-state comparison.
        DateTime now = application.now ();
        // Each optional field is written only where the State document type has it.
        if ( stateDoc.hasValue ( "ReportDate" ) )
        {
            stateDoc.setValue ( "ReportDate", now );
        }
        if ( stateDoc.hasValue ( "LastModified" ) )
        {
            stateDoc.setValue ( "LastModified", now );
        }
        if ( byCurrentUser && stateDoc.hasValue ( "Employee" ) )
        {
            // Without a Projectile component, or without a current user, the Employee field stays
            // empty.
            Projectile projectile = (Projectile) application.getComponentOfType ( Projectile.class );
            Document user = projectile == null ? null : projectile.getUser ();
            if ( user != null )
            {
                stateDoc.setValue ( "Employee", user.createDocumentLink () );
            }
        }
        return stateDoc;
    }


    /**
     * The sum of a number field over the lines of the project's billed invoices (InvoiceStatus
     * Billed), e.g. the amount already billed with "AmountExternal".
     */
    public static double getBilledInvoiceLinesAndSumField ( Application application, Document project, String field )
    {
        Query query = new Query ();
        query.setDocumentType ( "InvoiceHeader" );
        // Without access control, every billed invoice of the project counts, whoever is asking.
        query.setAccessControl ( false );
        query.add ( Query.exp ( "Project", "=", new Value ( project.createDocumentLink () ) ) );
        // The status is matched as the string form of InvoiceStatus.BILLED, just as isBilled
        // compares it.
        query.add ( Query.exp ( "InvoiceStatus", "=", new Value ( InvoiceStatus.BILLED.toString () ) ) );
        CollectionDocument invoices = application.performQuery ( query );

        double sum = 0.0;
        for ( int i = 0 ; i < invoices.getDocumentCount () ; i++ )
        {
            CollectionDocument lines = new InvoiceHeader ( invoices.getDocument ( i ) ).getLines ();
            for ( int l = 0 ; l < lines.getDocumentCount () ; l++ )
            {
                sum += InvoiceLine.value ( lines.getDocument ( l ), field );
            }
        }
        return sum;
    }


    private static CollectionDocument getStates ( Application application, Document project )
    {
        Query query = new Query ();
        query.setDocumentType ( "State" );
        query.setAccessControl ( false );
        query.add ( Query.exp ( "Project", "=", new Value ( project.createDocumentLink () ) ) );
        return application.performQuery ( query );
    }


    private static boolean isBilled ( Document state )
    {
        // An explicit Billed flag decides at once. Otherwise the state is billed only if
        // InvoiceLine leads to a line whose Invoice leads to an invoice in status Billed; a link
        // that follows to null counts as not billed.
        if ( state.hasValue ( "Billed" ) && state.booleanValue ( "Billed" ) )
        {
            return true;
        }
        Document line = InvoiceHeader.follow ( state, "InvoiceLine" );
        if ( line == null )
        {
            return false;
        }
        Document invoice = InvoiceHeader.follow ( line, "Invoice" );
        return invoice != null && !invoice.getValue ( "InvoiceStatus" ).isNull ()
                && invoice.stringValue ( "InvoiceStatus" ).equals ( InvoiceStatus.BILLED.toString () );
    }


    /**
     * Compares a date field of two documents; an empty date is the earliest.
     */
    private static int compare ( Document a, Document b, String field )
    {
        DateTime da = a.hasValue ( field ) && !a.getValue ( field ).isNull () ? a.dateTimeValue ( field ) : null;
        DateTime db = b.hasValue ( field ) && !b.getValue ( field ).isNull () ? b.dateTimeValue ( field ) : null;
        if ( da == null || db == null )
        {
            // Null sorts before any date, and two nulls are equal.
            return da == db ? 0 : ( da == null ? -1 : 1 );
        }
        return da.compareTo ( db );
    }
}

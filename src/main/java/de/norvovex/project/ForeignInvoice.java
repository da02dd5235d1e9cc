/*
 * Links a line of a billed supplier invoice to the anticipated invoices it settles, and removes
 * that link again. mapAnticipatedInvoices gets its candidates from findAnticipatedInvoices, which
 * queries every ForeignInvoice of the same Supplier without access control and keeps the unbilled
 * ones that share the line's Project. Each candidate gets a MappedInvoice link back and is added
 * to the line's AnticipatedInvoices. deMapAnticipatedInvoices walks that list and resets
 * MappedInvoice only where it still names this invoice. Errors are logged and end the run, so
 * documents already saved keep their changes.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.InvoiceStatus;

/**
 * Business object for a ForeignInvoice document (an invoice of a supplier). Its lines
 * (ForeignInvoiceLine) are listed in ForeignInvoiceLines; each line names the project it is
 * booked on.
 * <p>
 * Anticipated invoices are the supplier's foreign invoices that are expected but not billed yet
 * (InvoiceStatus empty or NoInvoice). A line of a billed invoice can be mapped to the anticipated
 * invoices of the same supplier that have a line on the line's project: they are listed in the
 * line's AnticipatedInvoices and get the billed invoice in their MappedInvoice.
 */
public class ForeignInvoice extends BusinessObjectImpl implements Header
{
    public ForeignInvoice ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * The lines of the invoice in the order of ForeignInvoiceLines, read without access
     * control. A line that cannot be loaded is passed to the application and left out.
     */
    @Override
    public CollectionDocument getLines ()
    {
        return getLines ( "ForeignInvoiceLines" );
    }


    /**
     * Maps a line of the billed invoice to the anticipated invoices it realizes (see the class
     * comment). The line and the anticipated invoices are saved; the view is told how many
     * invoices were mapped.
     */
    public static void mapAnticipatedInvoices ( Document invoice, Document line, View view )
    {
        Application application = invoice.getApplication ();
        int mapped = 0;
        try
        {
            // When the line has no AnticipatedInvoices field, candidates are still updated and
            // counted, but nothing is recorded on the line.
            ValueList anticipated = line.hasValue ( "AnticipatedInvoices" )
                    ? line.collectionValue ( "AnticipatedInvoices" ) : null;
            for ( Document other : findAnticipatedInvoices ( invoice, line ) )
            {
                // A candidate without a MappedInvoice field is neither changed nor saved, yet it
                // still counts as mapped.
                if ( other.hasValue ( "MappedInvoice" ) )
                {
                    other.setValue ( "MappedInvoice", invoice.createDocumentLink () );
                    other.save ( true, false );
                }
                if ( anticipated != null )
                {
                    // New links are appended to whatever the list already holds; nothing here
                    // checks whether a link is listed already.
                    anticipated.add ( new Value ( other.createDocumentLink () ), (byte) 1 );
                }
                mapped++;
            }
            if ( anticipated != null )
            {
                line.setValue ( "AnticipatedInvoices", anticipated );
            }
            // The line is saved even when no candidate was found.
            line.save ( true, false );
        }
        catch ( BsmException ex )
        {
            // A failing save stops the loop and skips saving the line. Example: with three
            // candidates where the second fails to save, the first stays mapped, mapped is 1, and
            // the message below says 1.
            application.log ( ex );
        }
        if ( view != null )
        {
            view.showMessage ( application.getCaption ( "Application", "Mapped anticipated invoices" ) + ": " + mapped );
        }
    }


    /**
     * Undoes the mapping of a line: the anticipated invoices listed in its AnticipatedInvoices
     * lose their MappedInvoice, the list is emptied, and all are saved.
     */
    public static void deMapAnticipatedInvoices ( Document invoice, Document line )
    {
        Application application = invoice.getApplication ();
        if ( !line.hasValue ( "AnticipatedInvoices" ) )
        {
            return;
        }
        try
        {
            ValueList anticipated = line.collectionValue ( "AnticipatedInvoices" );
            for ( int i = 0 ; i < anticipated.size () ; i++ )
            {
                DocumentLink link = anticipated.get ( i ).documentLinkValue ();
                link.setAccessControl ( false );
                Document other = application.getDocument ( link );
                // Entries that load as null or whose MappedInvoice names another invoice are left
                // as they are, but they are still dropped from the list below.
                if ( other != null && other.hasValue ( "MappedInvoice" )
                        && invoice.createDocumentLink ().equals ( other.documentLinkValue ( "MappedInvoice" ) ) )
                {
                    other.setValue ( "MappedInvoice", new Value ( (byte) 8 ) );
                    other.save ( true, false );
                }
            }
            // The whole list is replaced by a new empty one, not just the entries that were reset
            // above.
            line.setValue ( "AnticipatedInvoices", new ValueList ( application ) );
            line.save ( true, false );
        }
        catch ( AccessException ex )
        {
            application.log ( ex );
        }
        catch ( BsmException ex )
        {
            application.log ( ex );
        }
    }


    /**
     * The not yet billed foreign invoices of the invoice's supplier (without the invoice itself)
     * that have a line on the project of the given line.
     */
    private static java.util.List<Document> findAnticipatedInvoices ( Document invoice, Document line )
    {
        java.util.List<Document> result = new java.util.ArrayList<Document> ();
        // Without a Supplier no query runs and nothing gets mapped.
        if ( invoice.getValue ( "Supplier" ).isNull () )
        {
            return result;
        }
        Application application = invoice.getApplication ();
        Query query = new Query ();
        query.setDocumentType ( "ForeignInvoice" );
        query.setAccessControl ( false );
        query.add ( Query.exp ( "Supplier", "=", invoice.getValue ( "Supplier" ) ) );
        CollectionDocument candidates = application.performQuery ( query );

        Value project = line.hasValue ( "Project" ) ? line.getValue ( "Project" ) : null;
        DocumentLink self = invoice.createDocumentLink ();
        for ( int i = 0 ; i < candidates.getDocumentCount () ; i++ )
        {
            Document other = candidates.getDocument ( i );
            if ( self.equals ( other.createDocumentLink () ) )
            {
                continue;
            }
            // A null InvoiceStatus counts as NoInvoice; every other status is skipped.
            String status = other.getValue ( "InvoiceStatus" ).isNull () ? InvoiceStatus.NO_INVOICE.toString ()
                    : other.stringValue ( "InvoiceStatus" );
            if ( !status.equals ( InvoiceStatus.NO_INVOICE.toString () ) )
            {
                continue;
            }
            // A line without a Project matches every unbilled invoice of the supplier, and their
            // lines are never loaded.
            if ( project == null || project.isNull () )
            {
                result.add ( other );
                continue;
            }
            // The candidate's lines are loaded through Header.getLines; the break below adds each
            // invoice at most once, however many of its lines share the project.
            CollectionDocument otherLines = new ForeignInvoice ( other ).getLines ();
            for ( int l = 0 ; l < otherLines.getDocumentCount () ; l++ )
            {
                Document otherLine = otherLines.getDocument ( l );
                if ( otherLine.hasValue ( "Project" ) && !otherLine.getValue ( "Project" ).isNull ()
                        && project.documentLinkValue ().equals ( otherLine.documentLinkValue ( "Project" ) ) )
                {
                    result.add ( other );
                    break;
                }
            }
        }
        return result;
    }
}

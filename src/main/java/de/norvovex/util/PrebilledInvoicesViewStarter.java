/*
 * Opens an input dialog that asks either for a start date or for a selection of invoices, then
 * opens the prebilled invoices view with the dialog's document. The document fields and properties
 * set here are what the view's constructor reads: "Start", the "Invoices" list and its "Query"
 * property. OK opens the view and Cancel closes the dialog.
 */
package de.norvovex.util;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

/**
 * Starts the PrebilledInvoicesView by entering an optional start date or select multiple invoices 
 * Attention does currently only work via browser
 * 
 */
public class PrebilledInvoicesViewStarter extends GeneralAction {


  public void perform( Object source ) {
        
    Document data = new DocumentImpl( application );
    // Start is filled in with a new DateTime, so a user who neither changes it nor picks invoices
    // gets the query bounded by this value.
    DateTime start = new DateTime();
    
    try {
      data.addValue( "Start", new Value( start, (byte) 4 ), false );
      // An empty list means no selection; the view then falls back to the query named below.
      data.addValue( "Invoices", new Value( new ValueListImpl( application ) ), false );
      data.setProperty( "Invoices", "DefaultType", new Value( "DOCUMENT_LINK" ) );
      data.setProperty( "Invoices", "AllowedDocumentType", new Value( "InvoiceHeader" ) );
      // The view runs this named query when no invoices are selected in the dialog.
      data.setProperty( "Invoices", "Query", new Value( "PrebilledInvoices" ) );
      // The list is set up as a select box of InvoiceHeader links, with creating new entries
      // turned off.
      data.setProperty( "Invoices", "IsSelectBox", new Value( "1" ) );
      data.setProperty( "Invoices", "ShowNew", new Value( "0" ) );
    } catch ( DuplicateValueException e ) {
      // Impossible error, value names are unique
    }
    
    String header = application.getCaption( "PrebilledInvoicesView", "Prebilled invoices" );
    String caption = application.getCaption( "PrebilledInvoicesView", "Please enter the start date or select invoices" );
    
    SimpleInputDialog dialog = new SimpleInputDialog( "<STRONG>" + header + "</STRONG><BR>" + caption + ".",
        data,
        new ExtendedActionListener() {

      @Override
      public void actionPerformed( ActionEvent e ) throws Exception {
        View view = (View) e.getSource();
        Document data = view.getDocument();        
        if ( e.getActionCommand().equals( "OK" ) ) {
          // Passes the dialog's own document, so the user's date and selection reach the view
          // unchanged.
          application.showView( new PrebilledInvoicesView( application, data ) );
        } else if ( e.getActionCommand().equals( "Cancel" ) ) {
          application.close( view );
        }
      }
      
    } );
    
    application.show( dialog );


  } // perform


}

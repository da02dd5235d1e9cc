/*
 * Provides two static helpers for cancelling invoices. cancelInvoice goes from the invoice to its
 * project and then to the top project. It subtracts the external amounts of the invoice's
 * preliminary and charging-preliminary lines from the top project's PreliminaryInvoiceAmount and
 * saves the result. showCancelationImpossibleDalog collects the distinct invoices referenced by a
 * set of invoice lines and shows them in a dialog with a disabled list and an OK button that
 * closes it. The two methods share no state.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

public class InvoiceUtilsRT {

  /**
   * Cancelation can lead to negative actual preliminary invoice amounst. In that
   * case whenever this project is used for any invoicing, the preliminary invoice
   * amount must be completely cosidered.
   */
  public static void cancelInvoice( Document invoiceHeader )
    throws AccessException, DatastoreException, ApplicationException {

    Application application = invoiceHeader.getApplication();
    // Stays null when the project has no PreliminaryInvoiceAmount field or a lookup fails;
    // together with topProjectDoc it decides whether any correction is written below.
    Double preliminaryInvoiceAmount = null;
    Document topProjectDoc = null;

    try {

      // try to find out the preliminary invoice amount the canceled invoice
      // lead to:

      Document projectDoc = invoiceHeader.followLink( "Project", false );
      // The field is checked on the invoice's own project, but the amount is read from and written
      // to its TopProject.
      if ( projectDoc.hasValue( "PreliminaryInvoiceAmount" ) )
      {

        topProjectDoc = projectDoc.followLink( "TopProject", false );
        if ( !topProjectDoc.getValue( "PreliminaryInvoiceAmount" ).isNull() )
        {
          preliminaryInvoiceAmount = new Double( topProjectDoc.doubleValue( "PreliminaryInvoiceAmount" ) );
        }
        else
        {
          // An empty stored amount counts as zero, so after the subtraction the saved value can
          // become negative.
          preliminaryInvoiceAmount = new Double( 0 );
        }
      }

    }
    catch ( DataNotFoundException ex )
    {

      // Lookup failures are only logged, not rethrown; preliminaryInvoiceAmount then stays null
      // and the method returns without changes.
      application.log( ex );

    }
    catch ( AccessException ex )
    {

      application.log( ex );

    }

    if ( topProjectDoc != null && preliminaryInvoiceAmount != null )
    {

      // take the amount of all preliminary invoice lines:

      ValueList invoiceLines = invoiceHeader.collectionValue( "InvoiceLines" );

      // Kept as a negative running total because the cancelled lines are taken back out of the
      // preliminary amount.
      double amountSum = 0;

      for ( int i = 0; i < invoiceLines.size(); i++ )
      {

        DocumentLink link = invoiceLines.get( i ).documentLinkValue();
        link.setAccessControl( false );

        Document invoiceLineDoc = null;
        try
        {
          // If a line fails to load, the error is logged and no correction is made.
          invoiceLineDoc = application.getDocument( link );
        }
        catch ( Exception ex )
        {
          application.log( ex );
          return;
        }

        if ( invoiceLineDoc != null && ( invoiceLineDoc.booleanValue( "PreliminaryInvoice" ) ||
                                         invoiceLineDoc.booleanValue( "ChargingPreliminaryInvoice" ) ) )
        {
          // Only lines flagged PreliminaryInvoice or ChargingPreliminaryInvoice count; other lines
          // leave the sum unchanged.
          amountSum -= invoiceLineDoc.doubleValue( "AmountExternal" );
        }
      }
      // correct the preliminary invoice amount:
      topProjectDoc.setNotifyOn( false );
      // Example: a stored 1000 with flagged lines of 300 and 200 gives amountSum -500 and a saved
      // value of 500.
      topProjectDoc.setValue( "PreliminaryInvoiceAmount", new Value( preliminaryInvoiceAmount.doubleValue() + amountSum ) );
      topProjectDoc.save( true );
      topProjectDoc.setNotifyOn( true );

    }
  }


  public static void showCancelationImpossibleDalog( CollectionDocument invoiceLines ) {

    Application application = invoiceLines.getApplication();

    // Remembers invoices already added so each appears once in the list, in the order of the first
    // line that references it.
    Set doneIvoices = new HashSet();
    ValueList invoices = new ValueListImpl();

    for ( int i = 0; i < invoiceLines.getDocumentCount(); i++ )
    {

      Document invoiceLine = invoiceLines.getDocument( i );
      Value invoice = invoiceLine.getValue( "Invoice" );

      // add invoice only if not yet added
      if ( !doneIvoices.contains( invoice ) ) invoices.add( invoice );

      doneIvoices.add( invoice );

    }

    Document dialogData = new DocumentImpl( application );
    try
    {
      // The dialog uses an ad-hoc document holding only the invoice list; the value is added
      // before it is set, and a DuplicateValueException is silently ignored.
      dialogData.addValue( "Invoices", new Value( (byte) 7 ), false );
      dialogData.setValue( "Invoices", invoices );
      dialogData.setProperty( "Invoices", "Visble", new Value( "1" ) );
      dialogData.setProperty( "Invoices", "Enabled", new Value( "0" ) );
      dialogData.setProperty( "Invoices", "DefaultExpanded", new Value( "1" ) );
    }
    catch ( DuplicateValueException ex ){}

    View dialogView = application.getViewManager().createView();
    dialogView.setDocument( dialogData );
    dialogView.setCaption( application.getCaption( "Application", "Canceling not possible" ) );

    // Components are stacked in one column on rows 2 to 4: label, invoice list, then the OK
    // button.
    ViewComponent component = dialogView.createViewComponent( (byte) 1, "Label", 0, 2, 1, 1 );
    ( ( LabelComponent )component ).setCaption( application.getCaption( "Application", "The invoice can not be canceled, because of following invoices, which offset present invoice" ) + ": " );
    dialogView.install( component );

    component = dialogView.createViewComponent( (byte) 3, "Invoices", 0, 3, 1, 1 );
    dialogView.install( component );

    // The OK button's action string yields the command "OK", which the listener below checks.
    component = dialogView.createViewComponent( (byte) 2, "OK", 0, 4, 1, 1 );
    ( ( LabelComponent )component ).setCaption( "OK" );
    ( ( ButtonComponent )component ).setOnAction( "actionEvent:OK" );
    dialogView.install( component );

    application.showView( dialogView, false );

    // The listener is attached after the view is shown; the OK command closes the view and any
    // other command is ignored.
    dialogView.setActionListener( new ExtendedActionListener(){
      @Override
      public void actionPerformed( ActionEvent e ) throws Exception
      {

        View view = ( View )e.getSource();

        if ( e.getActionCommand().equals( "OK" ) )
        {
          view.close();

        }

      }
    } );

  }



}

/*
 * Builds either an entry form or a read-only display of a transaction inside a given View, and for
 * the form books the input through the client's AccountingSystem2. The form keeps its input in a
 * transient document whose fields save reads back. The full form uses Account_i, Debit_i and
 * Credit_i per row, and the simple form uses DebitAccount, CreditAccount and Amount. The
 * accounting system must be set for the client before the display constructor runs or before Save
 * is pressed.
 */
package de.norvovex.accounting.view;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import de.norvovex.accounting.AccountingException;
import de.norvovex.accounting.AccountingSystem2;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a view with a transaction of the accounting system: a new one to enter (with full, up to
 * ENTRY_ROWS lines of Account, Debit and Credit; else the simple form of one amount from a debit
 * to a credit account) that "Save" books, or a booked one shown read only, with the given entry
 * marked.
 */
public class AccountingSystemView {

  /**
   * Number of entry rows in the full form; rows left empty are skipped on save, so a transaction
   * has at most this many entries.
   */
  static final int ENTRY_ROWS = 5;

  private final Application application;

  private final View view;

  /**
   * A new transaction: full with several entries, else simple.
   */
  public AccountingSystemView( Application application, View view, boolean full ) {
    this.application = application;
    this.view = view;
    // The data document is never saved itself; it only carries the input until save books it.
    Document data = new DocumentImpl( application );
    data.addValue( "Date", new Value( application.now(), Value.DATE ) );
    data.addValue( "Text", new Value( Value.STRING ) );
    List<String> fields = new ArrayList<String>();
    fields.add( "Date" );
    fields.add( "Text" );
    // In the full form the entry fields go into the document but not into fields, because they are
    // laid out in a grid below rather than as labelled lines.
    if ( full ) {
      for ( int i = 0; i < ENTRY_ROWS; i++ ) {
        link( data, "Account_" + i );
        data.addValue( "Debit_" + i, new Value( Value.DOUBLE ) );
        data.addValue( "Credit_" + i, new Value( Value.DOUBLE ) );
      }
    } else {
      link( data, "DebitAccount" );
      link( data, "CreditAccount" );
      data.addValue( "Amount", new Value( Value.DOUBLE ) );
      fields.add( "DebitAccount" );
      fields.add( "CreditAccount" );
      fields.add( "Amount" );
    }
    view.setDocument( data );
    view.setCaption( application.getCaption( "AccountingSystemView", "New transaction" ) );
    int row = 0;
    // Each field gets a caption label in column 0 and an input three columns wide, one line per
    // field.
    for ( String field : fields ) {
      label( "Label_" + field, application.getCaption( "Document", field ), 0, row );
      view.createViewComponent( (byte) 3, field, 1, row, 3, 1 );
      row++;
    }
    if ( full ) {
      label( "Header_Account", "<b>" + application.getCaption( "Document", "Account" ) + "</b>", 1, row );
      label( "Header_Debit", "<b>" + application.getCaption( "Document", "Debit" ) + "</b>", 2, row );
      label( "Header_Credit", "<b>" + application.getCaption( "Document", "Credit" ) + "</b>", 3, row );
      row++;
      for ( int i = 0; i < ENTRY_ROWS; i++ ) {
        view.createViewComponent( (byte) 3, "Account_" + i, 1, row, 1, 1 );
        view.createViewComponent( (byte) 3, "Debit_" + i, 2, row, 1, 1 );
        view.createViewComponent( (byte) 3, "Credit_" + i, 3, row, 1, 1 );
        row++;
      }
    }
    // Using row + 1 leaves one empty line between the last field or entry row and the Save button.
    ViewComponent component = view.createViewComponent( (byte) 2, "Save", 0, row + 1, 1, 1 );
    ( (LabelComponent) component ).setCaption( application.getCaption( "AccountingSystemView", "Save" ) );
    ( (ButtonComponent) component ).setOnAction( "actionEvent:Save" );

    // A final copy of full for the anonymous listener; it decides which fields save reads.
    final boolean fullForm = full;
    view.setActionListener( new ExtendedActionListener() {
      public void actionPerformed( ActionEvent e ) throws Exception {
        if ( e.getActionCommand().equals( "Save" ) ) {
          save( fullForm );
        }
      }
    } );
  }

  /**
   * A booked transaction.
   */
  public AccountingSystemView( Application application, View view, String documentId ) {
    // -1 marks no entry, since entry numbers start at 1.
    this( application, view, documentId, -1 );
  }

  /**
   * A booked transaction with the entry of the given number marked.
   */
  public AccountingSystemView( Application application, View view, String documentId, int entryId ) {
    this.application = application;
    this.view = view;
    AccountingSystem2 system = AccountingSystem2.getAccountingSystem( application );
    Document transaction;
    try {
      transaction = system.getTransaction( documentId );
    } catch ( DataNotFoundException ex ) {
      // When the transaction is missing, the view shows the error and stays without a document or
      // components.
      view.showError( application.getCaption( "AccountingSystemView", "Transaction not found" ) + ": " + documentId );
      return;
    }
    view.setDocument( transaction );
    view.setCaption( application.getCaption( "AccountingSystemView", "Transaction" ) + " " + documentId );
    label( "Label_Date", application.getCaption( "Document", "Date" ), 0, 0 );
    label( "Date", transaction.dateValue( "Date" ).getDateString(), 1, 0 );
    label( "Label_Text", application.getCaption( "Document", "Text" ), 0, 1 );
    label( "Text", transaction.stringValue( "Text" ), 1, 1 );
    label( "Header_Account", "<b>" + application.getCaption( "Document", "Account" ) + "</b>", 1, 2 );
    label( "Header_Debit", "<b>" + application.getCaption( "Document", "Debit" ) + "</b>", 2, 2 );
    label( "Header_Credit", "<b>" + application.getCaption( "Document", "Credit" ) + "</b>", 3, 2 );
    CollectionDocument entries = system.getEntries( transaction );
    for ( int i = 0; i < entries.getDocumentCount(); i++ ) {
      Document entry = entries.getDocument( i );
      // Rows 0 to 2 hold the date, the text and the column headers, so entry i goes on row i + 3.
      int row = i + 3;
      int number = entry.intValue( "Entry" );
      // The marked entry's number gets a leading "> ", e.g. "> 2" when entryId is 2.
      label( "Entry_" + number, ( number == entryId ? "> " : "" ) + number, 0, row );
      label( "Account_" + number, application.getCaption( entry.documentLinkValue( "Account" ) ), 1, row );
      label( "Debit_" + number, entry.stringValue( "Debit" ), 2, row );
      label( "Credit_" + number, entry.stringValue( "Credit" ), 3, row );
    }
  }

  /**
   * Collects the entries from the form and books them; on success it reports the new id and closes
   * the view, while a rule failure leaves the form open.
   */
  private void save( boolean full ) {
    Document data = view.getDocument();
    List<AccountingSystem2.Entry> entries = new ArrayList<AccountingSystem2.Entry>();
    if ( full ) {
      for ( int i = 0; i < ENTRY_ROWS; i++ ) {
        double debit = amount( data, "Debit_" + i );
        double credit = amount( data, "Credit_" + i );
        // A row counts as entered if it has an account or any amount. A row with only an account,
        // or only an amount, is still passed on, so book rejects it with its message instead of
        // dropping it.
        if ( !data.getValue( "Account_" + i ).isNull() || debit != 0.0 || credit != 0.0 ) {
          entries.add( new AccountingSystem2.Entry( data.getValue( "Account_" + i ).isNull() ? null : data.documentLinkValue( "Account_" + i ), debit, credit ) );
        }
      }
    } else {
      // One amount becomes two balancing entries, e.g. 100 gives a debit of 100 on DebitAccount
      // and a credit of 100 on CreditAccount; an empty amount gives two zero entries, which book
      // rejects.
      double amount = amount( data, "Amount" );
      entries.add( new AccountingSystem2.Entry( data.getValue( "DebitAccount" ).isNull() ? null : data.documentLinkValue( "DebitAccount" ), amount, 0.0 ) );
      entries.add( new AccountingSystem2.Entry( data.getValue( "CreditAccount" ).isNull() ? null : data.documentLinkValue( "CreditAccount" ), 0.0, amount ) );
    }
    try {
      // An empty Date falls back to the current time.
      Document transaction = AccountingSystem2.getAccountingSystem( application ).book(
          data.getValue( "Date" ).isNull() ? application.now() : data.dateValue( "Date" ), data.stringValue( "Text" ), entries );
      view.showMessage( application.getCaption( "AccountingSystemView", "Transaction booked" ) + ": " + transaction.getId() );
      // Marks the input as unchanged before the view is closed, since it has just been booked.
      data.setUnchanged();
      application.close( view );
    } catch ( AccountingException ex ) {
      // The exception message is used as a caption key, so the rule texts of book can be
      // translated.
      view.showDialog( new ViewDialog( (byte) 2, application.getCaption( "AccountingSystemView", ex.getMessage() ), null ) );
    }
  }

  private static double amount( Document data, String field ) {
    // An empty number field counts as 0.0.
    return data.getValue( field ).isNull() ? 0.0 : data.doubleValue( field );
  }

  /**
   * Declares a link field that accepts only Account documents and names the Accounts query for
   * choosing one.
   */
  private static void link( Document data, String field ) {
    data.addValue( field, new Value( Value.LINK ) );
    data.setProperty( field, "AllowedDocumentType", new Value( "Account" ) );
    data.setProperty( field, "Query", new Value( "Accounts" ) );
  }

  private void label( String name, String caption, int column, int row ) {
    ViewComponent component = view.createViewComponent( (byte) 1, name, column, row, 1, 1 );
    ( (LabelComponent) component ).setCaption( caption );
  }

}

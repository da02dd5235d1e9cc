/*
 * Keeps one accounting system per client id in a static map and books each transaction as a header
 * document plus one document per entry, numbered from 1 in list order. setAccountingSystem must
 * run for a client before getAccountingSystem returns anything but null. book checks every entry
 * before it writes anything, so a broken rule stores nothing. getEntries finds the lines again
 * through their link to the header and sorts them by number.
 */
package de.norvovex.accounting;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Double-entry bookkeeping over documents: a transaction (AccountingTransaction: Date, Text) holds
 * numbered entries (AccountingEntry: Transaction, Entry, Account, Debit, Credit) whose debits and
 * credits balance. setAccountingSystem registers the accounting system of an application.
 */
public class AccountingSystem2 {

  public static final String TRANSACTION = "AccountingTransaction";

  public static final String ENTRY = "AccountingEntry";

  /**
   * Keyed by client id and guarded by the class lock, since both static methods that touch it are
   * synchronized.
   */
  private static final Map<String, AccountingSystem2> systems = new HashMap<String, AccountingSystem2>();

  private final Application application;

  private AccountingSystem2( Application application ) {
    this.application = application;
  }

  /**
   * Makes the accounting system of the application's client.
   */
  public static synchronized void setAccountingSystem( Application application ) {
    // Replaces any system set earlier for the same client.
    systems.put( application.getClientId(), new AccountingSystem2( application ) );
  }

  /**
   * The accounting system of the application's client, or null before setAccountingSystem.
   */
  public static synchronized AccountingSystem2 getAccountingSystem( Application application ) {
    return systems.get( application.getClientId() );
  }

  /**
   * One line of a transaction.
   */
  public static class Entry {
    public final DocumentLink account;
    public final double debit;
    public final double credit;

    public Entry( DocumentLink account, double debit, double credit ) {
      this.account = account;
      this.debit = debit;
      this.credit = credit;
    }
  }

  /**
   * Books the entries as one transaction and hands back the saved transaction. The entries must
   * name an account each, carry an amount and balance (debits = credits).
   */
  public Document book( DateTime date, String text, List<Entry> entries ) throws AccountingException {
    if ( entries.isEmpty() ) {
      throw new AccountingException( "A transaction needs entries" );
    }
    double debit = 0.0;
    double credit = 0.0;
    for ( Entry entry : entries ) {
      if ( entry.account == null ) {
        throw new AccountingException( "Every entry needs an account" );
      }
      // Only zero on both sides is rejected; an entry may carry both a debit and a credit, and
      // negative amounts pass.
      if ( entry.debit == 0.0 && entry.credit == 0.0 ) {
        throw new AccountingException( "Every entry needs an amount" );
      }
      debit += entry.debit;
      credit += entry.credit;
    }
    // The tolerance absorbs double rounding: debits of 0.1 and 0.2 sum to 0.30000000000000004 and
    // still balance credits of 0.3, while a gap of one cent, 0.01, fails.
    if ( Math.abs( debit - credit ) > 0.005 ) {
      throw new AccountingException( "Debit and credit differ" );
    }
    try {
      Document transaction = application.createDocument( TRANSACTION );
      transaction.setValue( "Date", new Value( date, Value.DATE ) );
      transaction.setValue( "Text", text );
      // The header is saved before any entry so that every entry can link to it.
      transaction.save( true );
      int number = 1;
      for ( Entry entry : entries ) {
        Document line = application.createDocument( ENTRY );
        line.setValue( "Transaction", transaction.createDocumentLink() );
        // Numbers run 1, 2, 3 in list order; getEntries sorts by them and the view marks an entry
        // by this number.
        line.setValue( "Entry", number++ );
        line.setValue( "Account", entry.account );
        line.setValue( "Debit", entry.debit );
        line.setValue( "Credit", entry.credit );
        line.save( true );
      }
      return transaction;
    } catch ( Exception ex ) {
      // Any failure while storing is turned into an AccountingException that keeps only the
      // message.
      throw new AccountingException( ex.getMessage() );
    }
  }

  public Document getTransaction( String documentId ) throws DataNotFoundException {
    // The link text is the type name, a colon and the id, e.g. AccountingTransaction:42.
    return application.load( new DocumentLink( TRANSACTION + ":" + documentId ) );
  }

  /**
   * The entries of the transaction in the order of their numbers.
   */
  public CollectionDocument getEntries( Document transaction ) {
    Query query = new Query();
    query.setDocumentType( ENTRY );
    query.add( Query.exp( "Transaction", "=", new Value( transaction.createDocumentLink() ) ) );
    Sorting sorting = new Sorting();
    sorting.sort( "Entry", true );
    query.setSorting( sorting );
    return application.performQuery( query );
  }

}

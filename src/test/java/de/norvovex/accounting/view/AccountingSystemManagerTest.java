/*
 * Drives the accounting manager through a scripted launcher on example data. Each test then checks
 * the stored transactions and entries, the shown view, or the error lines in the transcript. start
 * builds a fresh application for every test and runs the manager's constructor before any other
 * step, so each test sees only what it books itself.
 */
package de.norvovex.accounting.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/** The accounting manager's transactions: entering a new one and showing a booked one. */
class AccountingSystemManagerTest {

	/**
	 * Set by start, which every test calls first, so both are fresh for each test.
	 */
	private Application app;

	private Launcher launcher;

	private void start( String... steps ) throws Exception {
		app = Launcher.start( "include example/kernel.data\ninclude example/util.data" );
		launcher = new Launcher( app );
		launcher.step( "new de.norvovex.accounting.view.AccountingSystemManager application" );
		for ( String step : steps ) {
			launcher.step( step );
		}
	}

	/**
	 * Queries all documents of one type, to check what was actually stored.
	 */
	private CollectionDocument all( String type ) {
		return app.performQuery( Query.create( false, type ) );
	}

	/**
	 * The last shown view is the one a step has just opened.
	 */
	private View lastView() {
		List<View> views = app.getShownViews();
		return views.get( views.size() - 1 );
	}

	@Test
	void newTransactionIsBookedAndShownWithItsEntryMarked() throws Exception {
		// Debit 119 equals credit 100 plus 19, so the transaction balances. The last steps open a
		// basic view and call showTransaction on it with the arguments 1 and 2.
		start( "call de.norvovex.accounting.view.AccountingSystemManager.newTransaction", "set Text=Invoice UI1",
				"set Account_0=Account:1200", "set Debit_0=119", "set Account_1=Account:8400", "set Credit_1=100",
				"set Account_2=Account:1776", "set Credit_2=19", "press Save",
				"new com.infodesire.v20.gui.BasicView application", "show",
				"call de.norvovex.accounting.view.AccountingSystemManager.showTransaction view 1 2" );
		assertEquals( 1, all( "AccountingTransaction" ).getDocumentCount() );
		// One transaction with three account lines stores three entries.
		assertEquals( 3, all( "AccountingEntry" ).getDocumentCount() );
		View view = lastView();
		assertEquals( "Invoice UI1", view.get( "Text" ).getCaption() );
		assertEquals( "8400", view.get( "Account_2" ).getCaption() );
		assertEquals( "100", view.get( "Credit_2" ).getCaption() );
		// Entry 2 carries the "> " mark, while entry 1 shows only its number.
		assertEquals( "> 2", view.get( "Entry_2" ).getCaption() );
		assertEquals( "1", view.get( "Entry_1" ).getCaption() );
	}

	@Test
	void simpleTransactionBooksTheAmountFromDebitToCredit() throws Exception {
		start( "call de.norvovex.accounting.view.AccountingSystemManager.newSimpleTransaction",
				"set DebitAccount=Account:1200", "set CreditAccount=Account:8400", "set Amount=50", "press Save" );
		CollectionDocument entries = all( "AccountingEntry" );
		assertEquals( 2, entries.getDocumentCount() );
		// The single Amount of 50 becomes one debit entry and one credit entry of 50 each, stored
		// in that order.
		assertEquals( 50.0, entries.getDocument( 0 ).doubleValue( "Debit" ) );
		assertEquals( 50.0, entries.getDocument( 1 ).doubleValue( "Credit" ) );
	}

	@Test
	void unbalancedOrIncompleteTransactionsAreNotBooked() throws Exception {
		// Debit 119 against credit 100 is off by 19, so the save is refused with an error.
		start( "call de.norvovex.accounting.view.AccountingSystemManager.newTransaction", "set Account_0=Account:1200",
				"set Debit_0=119", "set Account_1=Account:8400", "set Credit_1=100", "press Save" );
		assertTrue( app.getTranscript().contains( "error: Debit and credit differ" ) );
		// This simple transaction lacks its credit account, which is rejected as an entry without
		// an account.
		launcher.step( "call de.norvovex.accounting.view.AccountingSystemManager.newSimpleTransaction" );
		launcher.step( "set DebitAccount=Account:1200" );
		launcher.step( "set Amount=50" );
		launcher.step( "press Save" );
		assertTrue( app.getTranscript().contains( "error: Every entry needs an account" ) );
		// Neither refused attempt left a transaction behind.
		assertEquals( 0, all( "AccountingTransaction" ).getDocumentCount() );
	}
}

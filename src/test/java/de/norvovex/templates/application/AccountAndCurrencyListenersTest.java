/*
 * Tests the listeners on Account, Currency and ExchangeRate through the TemplatesData fixture:
 * launcher steps create, change, save and delete documents. Failed saves leave messages in the
 * transcript, while a refused delete throws. Dates stamped as today read 2026-03-16 in this
 * fixture.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/** Accounts, currencies and exchange rates. */
class AccountAndCurrencyListenersTest {

	/** A sub account takes the default currency, then its parent's data, and is added to the parent; it becomes the only system account. */
	@Test
	void subAccountTakesItsParentsDataAndIsListedThere() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create Account" );
		launcher.step( "field Account=2001" );
		// Changing the parent after the key is set is what copies the parent's bank, project and
		// currency into the new account.
		launcher.step( "change ParentAccount=Account:1000" );
		launcher.step( "field SystemAccount=true" );
		launcher.step( "save" );
		Document account = doc( app, "Account:2001" );
		assertEquals( "Hafenbank", account.stringValue( "Bank" ) );
		assertEquals( "Project:KP1", account.getValue( "Project" ).toString() );
		assertEquals( "Currency:EUR", account.getValue( "Currency" ).toString() );
		assertEquals( "2026-03-16", account.getValue( "Created" ).toString() );
		Document parent = doc( app, "Account:1000" );
		// Saving the sub account also adds it to the parent's SubAccount list.
		assertEquals( "Account:2001", parent.getValue( "SubAccount" ).toString() );
		// Marking the new account as system account took the flag away from the parent.
		assertFalse( parent.booleanValue( "SystemAccount" ) );
	}

	/** An account number holds digits only; with the Commerzbank release a project account may not be a parent. */
	@Test
	void accountRules() throws Exception {
		// The extra data sets the release flag in the customization and adds account 3000 of the
		// project account category.
		Application app = start( """
			doc Customization
			  Customization = Projectile
			  CommerzbankRelease = true
			doc Account
			  Account = 3000
			  AccountCategory = Projektkonto
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create Account" );
		launcher.step( "field Account=20A0" );
		launcher.step( "save" );
		// A refused save does not throw; its field message lands in the transcript.
		assertTrue( transcript( app ).contains( "Account: Contents of field must be a number" ), transcript( app ) );
		launcher.step( "change Account:1000 ParentAccount=Account:3000" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "The parent account may not be one of the category project account" ), transcript( app ) );
	}

	/** The default currency cannot be deleted, another one can. */
	@Test
	void theDefaultCurrencyCannotBeDeleted() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Deleting the default currency throws ApplicationException, unlike a refused save.
		assertThrows( ApplicationException.class, () -> launcher.step( "delete Currency:EUR" ) );
		launcher.step( "delete Currency:USD" );
		assertTrue( transcript( app ).contains( "deleted: Currency USD" ) );
	}

	/** Without a secondary currency in Config, a currency other than the default one can be deleted. */
	@Test
	void withoutSecondaryCurrencyAnotherOneCanBeDeleted() throws Exception {
		Application app = Launcher.start( TemplatesData.FILES );
		new Launcher( app ).step( "delete Currency:USD" );
		assertTrue( transcript( app ).contains( "deleted: Currency USD" ) );
	}

	/** A rate needs two different currencies; a new rate is dated today. */
	@Test
	void exchangeRateNeedsTwoCurrencies() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create ExchangeRate" );
		launcher.step( "field FromCurrency=Currency:EUR" );
		launcher.step( "field ToCurrency=Currency:EUR" );
		// The refused rate stays open, so the following field steps correct it and save again.
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "ToCurrency: Exchange rates only possible between different currencies" ) );
		launcher.step( "field ToCurrency=Currency:CHF" );
		launcher.step( "field ExchangeRate=0.95" );
		launcher.step( "save" );
		assertEquals( "2026-03-16", doc( app, "ExchangeRate:2" ).getValue( "Date" ).toString() );
	}
}

/*
 * Keeps a position's SellingPrice, in the internal currency, in line with its NetSellingAmount in
 * the foreign one. recalculate builds a Context to pick both currencies, takes the document's
 * Date, converts through the Projectile's MoneyExchange and writes the rounded result back.
 * getInstance always returns an object, but only the instance the application has registered
 * counts as active. Callers may therefore call recalculate at any time. getLocalCurrency is a
 * separate helper that supplies the default currency link for a project's positions.
 */
package de.norvovex.modules.multiCurrency;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.application.components.impl.SimpleModule;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.projectile.Projectile;

/**
 * The multi-currency module, registered under the name "MultiCurrency". While it is registered,
 * positions are priced in a foreign currency (NetSellingAmount in SellingCurrency) and their
 * SellingPrice in the internal (default) currency follows by the exchange rate (see Context).
 */
public class MultiCurrency extends SimpleModule {

	/**
	 * The name under which the application finds the module; getActive compares the registered
	 * module under this name with this object.
	 */
	public static final String MODULE_NAME = "MultiCurrency";

	public MultiCurrency( Application application ) {
		super( application, null );
	}

	public String getName() {
		return MODULE_NAME;
	}

	/**
	 * The registered module, or an inactive one when the application has none.
	 */
	public static MultiCurrency getInstance( Application application ) {
		MultiCurrency multiCurrency = application.getComponentOfType( MultiCurrency.class );
		// A new instance is not registered, so getActive is false for it and recalculate returns
		// at once.
		return multiCurrency != null ? multiCurrency : new MultiCurrency( application );
	}

	/** Whether the module is registered with the application. */
	public boolean getActive() {
		// The comparison is by identity: only the exact registered object is active, not any other
		// MultiCurrency.
		return application.getModule( MODULE_NAME ) == this;
	}

	/**
	 * The currency in which a position of the project is kept: the project's Currency, else the
	 * default currency (null without a project).
	 */
	public static DocumentLink getLocalCurrency( Application application, DocumentLink projectLink ) throws Exception {
		Projectile projectile = application.getComponentOfType( Projectile.class );
		// A missing project link returns null before anything is loaded.
		if ( projectLink == null ) {
			return null;
		}
		// A load failure is not caught and reaches the caller.
		Document project = application.load( projectLink );
		if ( project.hasValue( "Currency" ) && project.documentLinkValue( "Currency" ) != null ) {
			return project.documentLinkValue( "Currency" );
		}
		Currency currency = projectile.getDefaultCurrency();
		// The default currency as a link, or null when the projectile has none.
		return currency == null ? null : currency.createLink();
	}

	/**
	 * While active: SellingPrice = NetSellingAmount converted from the foreign to the internal
	 * currency at the document's Date (now without one). Without a rate the field
	 * NetSellingAmount is marked with the error and SellingPrice is left as it is.
	 */
	public void recalculate( Document document ) {
		// Nothing happens while the module is inactive or when NetSellingAmount is missing or
		// empty, so SellingPrice keeps its value.
		if ( !getActive() || !document.hasValue( "NetSellingAmount" ) || document.getValue( "NetSellingAmount" ).isNull() ) {
			return;
		}
		Projectile projectile = application.getComponentOfType( Projectile.class );
		Context context = new Context( document.getTemplate(), projectile );
		Currency foreign = context.getForeignCurrency( document );
		Currency internal = context.getInternalCurrency( document );
		// A document without a date converts at the current local time.
		DateTime date = document.hasValue( "Date" ) && !document.getValue( "Date" ).isNull()
			? document.dateTimeValue( "Date" ) : application.getLocalTime().now();
		MoneyExchange moneyExchange = projectile.getMoneyExchange();
		try {
			// Currencies go to MoneyExchange by print constant, which falls back to the currency
			// key; the result is rounded to 6 decimals, so 108.1234567 is stored as 108.123457.
			document.setValue( "SellingPrice", Value.round( moneyExchange.convert( document.doubleValue( "NetSellingAmount" ),
				foreign == null ? null : foreign.getPrintConstant(), internal == null ? null : internal.getPrintConstant(), date ), 6 ) );
		}
		catch ( NoExchangeRateException ex ) {
			// The error goes on NetSellingAmount, the field the user entered, not on the derived
			// SellingPrice.
			document.getValidity( true ).invalidateField( "NetSellingAmount", (byte) 2, ex.getMessage() );
		}
	}
}

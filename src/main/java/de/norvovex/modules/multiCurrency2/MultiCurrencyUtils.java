/*
 * Converts amounts of the second multi-currency model between the default currency and a project's
 * own currency. getConversionRate resolves both ends through code, which turns a document's
 * Currency link into a print constant. It then asks the Projectile's MoneyExchange for the value
 * of one unit. recalculate uses that rate to fill a position's AmountTotal2 from AmountTotal. It
 * does nothing unless the module is registered and the position has an AmountTotal2 field.
 */
package de.norvovex.modules.multiCurrency2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.NoExchangeRateException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.money.Currency;
import de.norvovex.projectile.Projectile;

/**
 * The second multi-currency model (module "MultiCurrency2"): amounts are kept in the default
 * currency, and a project with its own Currency also sees them in that currency (the fields
 * ending in 2).
 */
public class MultiCurrencyUtils {

	/**
	 * The name checked with hasModule; MultiCurrency2Module registers under it.
	 */
	public static final String MODULE_NAME = "MultiCurrency2";

	/**
	 * The rate from the item's currency (its Currency, else the default currency) to the
	 * project's (its Currency, else the default currency) at the date; reverse gives the rate the
	 * other way round.
	 *
	 * @throws NoExchangeRateException if no rate is stored for the two currencies at the date
	 */
	public static double getConversionRate( Document project, Document item, DateTime date, boolean reverse )
		throws NoExchangeRateException {
		Application application = project.getApplication();
		Projectile projectile = application.getComponentOfType( Projectile.class );
		// A null item resolves to the default currency, which is how recalculate gets the rate
		// from the default currency to the project's.
		String from = code( projectile, item );
		String to = code( projectile, project );
		// Converting 1.0 yields the rate itself; reverse only swaps the two codes.
		return reverse
			? projectile.getMoneyExchange().convert( 1.0, to, from, date )
			: projectile.getMoneyExchange().convert( 1.0, from, to, date );
	}

	/**
	 * With the module: AmountTotal2 = AmountTotal in the currency of the position's project, at
	 * the position's Date; empty without a project or without a rate.
	 */
	public static void recalculate( Document position ) throws Exception {
		Application application = position.getApplication();
		if ( !application.hasModule( MODULE_NAME ) || !position.hasValue( "AmountTotal2" ) ) {
			return;
		}
		// A position without a project link is not followed at all.
		Document project = position.documentLinkValue( "Project" ) == null ? null : position.followLink( "Project", false );
		// Without a project or an amount, AmountTotal2 is set to an empty double instead of
		// keeping an old value.
		if ( project == null || position.getValue( "AmountTotal" ).isNull() ) {
			position.setValue( "AmountTotal2", new Value( Value.DOUBLE ) );
			return;
		}
		DateTime date = position.hasValue( "Date" ) && !position.getValue( "Date" ).isNull()
			? position.dateTimeValue( "Date" ) : application.getLocalTime().now();
		try {
			// The item is null, so this is the rate from the default currency to the project's;
			// for a project without its own Currency both ends are the same.
			double rate = getConversionRate( project, null, date, false );
			// Rounding to 6 decimals removes floating-point noise: AmountTotal 200 at rate 1.1
			// gives 220.00000000000003, which is stored as 220.0.
			position.setValue( "AmountTotal2", Value.round( position.doubleValue( "AmountTotal" ) * rate, 6 ) );
		}
		catch ( NoExchangeRateException ex ) {
			// Unlike MultiCurrency, a missing rate leaves no field error, only an empty
			// AmountTotal2 and a log entry.
			position.setValue( "AmountTotal2", new Value( Value.DOUBLE ) );
			application.log( ex );
		}
	}

	private static String code( Projectile projectile, Document document ) {
		Currency currency = null;
		// Null documents and documents without a Currency field fall back to the default currency.
		if ( document != null && document.hasValue( "Currency" ) ) {
			DocumentLink link = document.documentLinkValue( "Currency" );
			currency = link == null ? null : projectile.getCurrencyByLink( link );
		}
		if ( currency == null ) {
			currency = projectile.getDefaultCurrency();
		}
		// The result is null only when there is no default currency either; MoneyExchange then
		// receives a null code.
		return currency == null ? null : currency.getPrintConstant();
	}
}

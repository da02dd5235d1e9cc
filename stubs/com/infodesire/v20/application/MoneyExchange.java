// Stand-in for the host framework (com.infodesire.v20): converts and formats amounts between currencies.
package com.infodesire.v20.application;

import java.text.NumberFormat;
import java.util.Locale;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.DateTime;

/**
 * Converts amounts between currencies with the stored ExchangeRate documents (fields
 * FromCurrency and ToCurrency, links to Currency documents whose field PrintConstant is the
 * currency's code, Date from which the rate applies, and ExchangeRate: units of ToCurrency for
 * one unit of FromCurrency). The rate applying at a date is the one with the latest Date not
 * after it; a rate the other way round is used inverted.
 */
public class MoneyExchange {

    private final Application application;
    private final String defaultCurrency;

    /** @param defaultCurrency the code of the default currency, e.g. EUR */
    public MoneyExchange( Application application, String defaultCurrency ) {
        this.application = application;
        this.defaultCurrency = defaultCurrency;
    }

    /** The code of the default currency. */
    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    /** The amount with two decimals in the user's locale (the currency's code is not added). */
    public String format( double amount, String currency ) {
        Locale locale = application.getLocale();
        NumberFormat format = NumberFormat.getNumberInstance( locale );
        format.setMinimumFractionDigits( 2 );
        format.setMaximumFractionDigits( 2 );
        return format.format( amount );
    }

    /**
     * The amount in currency from converted to currency to, at the rate applying at the date.
     *
     * @throws NoExchangeRateException if no rate between the two is stored for the date
     */
    public double convert( double amount, String from, String to, DateTime date ) throws NoExchangeRateException {
        if ( from == null || to == null || from.equals( to ) ) {
            return amount;
        }
        Double rate = findRate( from, to, date );
        if ( rate != null ) {
            return amount * rate.doubleValue();
        }
        Double inverse = findRate( to, from, date );
        if ( inverse != null && inverse.doubleValue() != 0 ) {
            return amount / inverse.doubleValue();
        }
        throw new NoExchangeRateException( "No exchange rate from " + from + " to " + to + " at " + date );
    }

    private Double findRate( String from, String to, DateTime date ) {
        Query query = Query.create( false, "ExchangeRate" );
        CollectionDocument rates = application.performQuery( query );
        Document best = null;
        for ( Document rate : rates ) {
            if ( !from.equals( code( rate.documentLinkValue( "FromCurrency" ) ) )
                || !to.equals( code( rate.documentLinkValue( "ToCurrency" ) ) ) ) {
                continue;
            }
            DateTime validFrom = rate.dateTimeValue( "Date" );
            if ( date != null && validFrom != null && validFrom.getTime().after( date.getTime() ) ) {
                continue;
            }
            if ( best == null || ( validFrom != null && ( best.dateTimeValue( "Date" ) == null
                || validFrom.getTime().after( best.dateTimeValue( "Date" ).getTime() ) ) ) ) {
                best = rate;
            }
        }
        return best == null ? null : Double.valueOf( best.doubleValue( "ExchangeRate" ) );
    }

    private String code( DocumentLink currency ) {
        if ( currency == null ) {
            return null;
        }
        try {
            return application.load( currency ).stringValue( "PrintConstant" );
        }
        catch ( DataNotFoundException ex ) {
            return null;
        }
    }
}

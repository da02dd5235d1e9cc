// Stand-in for the host framework (com.infodesire.v20): no exchange rate known between two currencies.
package com.infodesire.v20.application;

/**
 * No exchange rate is known between two currencies at a date.
 */
public class NoExchangeRateException extends BsmException {

    public NoExchangeRateException( String message ) {
        super( message );
    }
}

/*
 * Keeps at most one MoneyExchange per pool and builds it lazily under the pool's lock. The
 * currency passed on the first call after construction or after clear decides the exchange. Later
 * calls with another currency still get that same exchange until clear is called. Both methods are
 * synchronized, so concurrent first calls build only one exchange.
 */
package de.norvovex.multiclient;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.MoneyExchange;

/**
 * Holds the money exchange of a client, built on first use for the default currency. clear()
 * drops it, so that changed exchange rates or a changed default currency are taken up.
 */
public class MoneyManagerPool {

	private final Application application;

	private MoneyExchange moneyExchange;

	public MoneyManagerPool( Application application ) {
		this.application = application;
	}

	/**
	 * @param defaultCurrency the code of the default currency, used when the exchange is built
	 */
	public synchronized MoneyExchange getMoneyExchange( String defaultCurrency ) {
		if ( moneyExchange == null )
			moneyExchange = new MoneyExchange( application, defaultCurrency );
		return moneyExchange;
	}

	public synchronized void clear() {
		moneyExchange = null;
	}
}

/*
 * Creates one HolidayCache and one MoneyManagerPool for the given Application at construction and
 * hands out those same instances afterwards; the fields are final, so they are never replaced.
 */
package de.norvovex.multiclient;

import com.infodesire.v20.application.Application;

/**
 * Data the application keeps per client: the holidays and the money exchange.
 */
public class ProjectileClientData {

	private final HolidayCache holidayCache;

	private final MoneyManagerPool moneyManagerPool;

	public ProjectileClientData( Application application ) {
		holidayCache = new HolidayCache( application );
		moneyManagerPool = new MoneyManagerPool( application );
	}

	public HolidayCache getHolidayCache() {
		return holidayCache;
	}

	public MoneyManagerPool getMoneyManagerPool() {
		return moneyManagerPool;
	}
}

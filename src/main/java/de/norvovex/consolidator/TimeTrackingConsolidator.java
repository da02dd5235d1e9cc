/*
 * Stores the switch as a Boolean entry of the transaction under one fixed key.
 */
package de.norvovex.consolidator;

import com.infodesire.v20.datastore.Transaction;

/**
 * Switch for the consolidation of tracked times. Work that saves many time trackings at once
 * switches it off for its transaction and on again afterwards, so that the totals are consolidated
 * once and not after every single change. The flag is kept in the transaction, where the
 * consolidation run reads it.
 */
public class TimeTrackingConsolidator {

	/**
	 * Prefixed with the class name so the entry does not collide with other keys in the
	 * transaction.
	 */
	private static final String KEY = TimeTrackingConsolidator.class.getName() + ".active";

	/**
	 * Switches the consolidation on or off for the transaction.
	 */
	public static void setActive( boolean active, Transaction transaction ) {
		// A later call overwrites the entry.
		transaction.put( KEY, Boolean.valueOf( active ) );
	}

}

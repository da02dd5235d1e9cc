// Stand-in for the host framework (com.infodesire.v20): turns a callback into an action command of a view.
package com.infodesire.v20.action;

import com.infodesire.v20.gui.View;

import java.util.concurrent.atomic.AtomicInteger;

public class Callbacks {

	private static final AtomicInteger COUNTER = new AtomicInteger();

	/**
	 * Registers the callback with the view and returns the command ("actionEvent:Callback_n") that
	 * runs it when the view receives it, for example from a button.
	 */
	public static String format( View view, Callback callback ) {
		String command = "Callback_" + COUNTER.incrementAndGet();
		view.putData( command, callback );
		return "actionEvent:" + command;
	}

	/**
	 * Runs the callback the view holds for the command; false if it holds none.
	 */
	public static boolean run( View view, String command ) {
		Object callback = view.getData( command );
		if ( callback instanceof Callback ) {
			( (Callback) callback ).callback();
			return true;
		}
		return false;
	}
}

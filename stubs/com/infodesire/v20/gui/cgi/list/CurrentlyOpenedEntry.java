// Stand-in for the host framework (com.infodesire.v20): the list entry the user opened last (clicked in a list).
package com.infodesire.v20.gui.cgi.list;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;

/**
 * Kept in the application's data under "CurrentlyOpenedEntry" (a link value to the entry's row
 * document); the front end sets it when a row is clicked.
 */
public class CurrentlyOpenedEntry {

	public static final String KEY = "CurrentlyOpenedEntry";

	public static Value getValue( Application application ) {
		return (Value) application.getData( KEY );
	}

	public static void setValue( Application application, Value value ) {
		application.putData( KEY, value );
	}
}

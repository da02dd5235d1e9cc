// Stand-in for the host framework (com.infodesire.v20): helpers of the gui5 front end.
package com.infodesire.v20.gui.gui5;

import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

public class GUI5 {

	/**
	 * Tells the front end that the rows of the grid field changed from oldRows to newRows: the
	 * view's document takes the new rows, and the view is displayed again if redisplay is set.
	 */
	public static void updateGrid( Gui5Application application, View view, String field,
			ValueList oldRows, ValueList newRows, boolean redisplay ) {
		if ( view.getDocument().hasValue( field ) ) {
			view.getDocument().setValue( field, newRows );
		}
		if ( redisplay ) {
			view.redisplay( true );
		}
	}
}

// Stand-in for the host framework (com.infodesire.v20): the date field of the web front end, with buttons for the previous and next day.
package com.infodesire.v20.gui.cgi.impl;

/**
 * The date field sends "actionEvent:Previous" and "actionEvent:Next" from its buttons to the
 * document listener registered for its document type.
 */
public class DateTimeField {

	/**
	 * True: this front end's date fields have previous/next buttons.
	 */
	public boolean hasPrevNextButtons() {
		return true;
	}
}

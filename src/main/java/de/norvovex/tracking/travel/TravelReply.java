/*
 * Outcome of a travel workflow start: a success flag plus an optional localized message.
 */
package de.norvovex.tracking.travel;

import com.infodesire.v20.locale.LocalizedString;

public class TravelReply {

	
	public LocalizedString message;

	public boolean ok = true;
	
	
}

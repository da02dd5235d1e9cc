/*
 * Outcome of a travel application start: a success flag plus an optional localized message.
 */
package de.norvovex.tracking.travel.application;

import com.infodesire.v20.locale.LocalizedString;

public class TravelApplicationReply {

	
	public boolean ok = true;
	
	
	public LocalizedString message;

}

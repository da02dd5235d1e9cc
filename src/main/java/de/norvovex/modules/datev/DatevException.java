/*
 * Keeps the caption key as its message and turns it into the user's language only in
 * toString(Application), through the application's Datev captions.
 */
package de.norvovex.modules.datev;

import com.infodesire.v20.application.Application;

/**
 * A booking that cannot be exported to DATEV; the message is a caption of the category "Datev".
 */
public class DatevException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatevException(String message) {
		super(message);
	}

	/**
	 * The message in the user's language.
	 */
	public String toString(Application application) {
		return application.getCaption("Datev", getMessage());
	}
}

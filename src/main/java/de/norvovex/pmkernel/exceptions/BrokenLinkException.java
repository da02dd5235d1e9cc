/*
 * Checked exception, so callers must declare or catch it; it keeps the message and the cause of
 * the failed load.
 */
package de.norvovex.pmkernel.exceptions;

/**
 * A link field of a document points to a document that cannot be loaded.
 */
public class BrokenLinkException extends Exception {

	private static final long serialVersionUID = 1L;

	public BrokenLinkException( String message, Throwable cause ) {
		super( message, cause );
	}
}

// Stand-in for the host framework (com.infodesire.v20): a report design that cannot be read against its data.
package com.infodesire.v20.parser.report;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException( String message ) {
		super( message );
	}

	public ParseException( String message, Throwable cause ) {
		super( message, cause );
	}
}

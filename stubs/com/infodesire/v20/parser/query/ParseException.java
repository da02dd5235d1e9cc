// Stand-in for the host framework (com.infodesire.v20): a query text (IDQL) that cannot be parsed.
package com.infodesire.v20.parser.query;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException( String message ) {
		super( message );
	}

	public ParseException( String message, Throwable cause ) {
		super( message, cause );
	}
}

// Stand-in for the host framework (com.infodesire.v20): a token stream written in the wrong order (for example a table closed that is not open).
package com.infodesire.v20.format;

import com.infodesire.v20.util.BaseException;

public class FormatterException extends BaseException {

	private static final long serialVersionUID = 1L;

	public FormatterException( String message ) {
		super( message );
	}
}

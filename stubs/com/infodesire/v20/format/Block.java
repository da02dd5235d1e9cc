// Stand-in for the host framework (com.infodesire.v20): a part of a report design (header or footer) with fixed content.
package com.infodesire.v20.format;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.format.token.TokenStream;

public class Block {

	private final TokenStream content;

	public Block( TokenStream content ) {
		this.content = content;
	}

	/**
	 * The block's content for the given row (null: outside any row).
	 */
	public TokenStream evaluate( Document row ) throws FormatterException {
		TokenStream result = new TokenStream();
		content.flush( result );
		return result;
	}
}

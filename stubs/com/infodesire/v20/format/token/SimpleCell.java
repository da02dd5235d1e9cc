// Stand-in for the host framework (com.infodesire.v20): a text cell of a table in a token stream.
package com.infodesire.v20.format.token;

public class SimpleCell {

	private final String text;
	private boolean bold;

	public SimpleCell( String text ) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setBold( boolean bold ) {
		this.bold = bold;
	}

	public boolean getBold() {
		return bold;
	}

	/**
	 * The cell's text; bold text between asterisks.
	 */
	@Override
	public String toString() {
		String t = text == null ? "" : text;
		return bold ? "*" + t + "*" : t;
	}
}

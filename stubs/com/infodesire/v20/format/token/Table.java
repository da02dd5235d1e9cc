// Stand-in for the host framework (com.infodesire.v20): a table in a token stream; the cells written after it fill its rows.
package com.infodesire.v20.format.token;

public class Table {

	private final int columns;

	public Table( int columns ) {
		this.columns = columns;
	}

	/**
	 * The cells per row.
	 */
	public int getColumns() {
		return columns;
	}
}

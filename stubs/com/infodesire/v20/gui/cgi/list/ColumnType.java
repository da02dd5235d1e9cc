// Stand-in for the host framework (com.infodesire.v20): what a list column shows.
package com.infodesire.v20.gui.cgi.list;

public enum ColumnType {
	/** The value of the row document's field. */
	VALUE,
	/** The row's icon. */
	ICON,
	/** A button of the row. */
	BUTTON
}

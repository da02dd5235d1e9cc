// Stand-in for the host framework (com.infodesire.v20): the display style of a collection field.
package com.infodesire.v20.gui;

public enum ListStyle {
	/** A plain list of links. */
	List,
	/** A table of the linked documents. */
	Table,
	/** A table whose cells can be edited in place. */
	EditorGrid
}

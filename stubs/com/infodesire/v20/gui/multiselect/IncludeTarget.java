// Stand-in for the host framework (com.infodesire.v20): receives the values a user picked in a multi-select.
package com.infodesire.v20.gui.multiselect;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

public interface IncludeTarget {

	/**
	 * True if several values may be picked at once.
	 */
	public boolean allowMultipleIncludes();

	public void include( Value value );

	public void include( ValueList values );

	/**
	 * The captions category the picked values are shown with, or null.
	 */
	public String getCaptionsCategory();
}

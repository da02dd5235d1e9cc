// Stand-in for the host framework (com.infodesire.v20): whether a tab set has an extra tab showing all tabs' content, and where.
package com.infodesire.v20.gui.tabs;

public enum AllTab {
	NONE, FIRST, LAST
}

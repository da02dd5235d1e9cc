// Stand-in for the host framework (com.infodesire.v20): alignment of a list column.
package com.infodesire.v20.gui;

public enum Align {
	Left, Center, Right
}

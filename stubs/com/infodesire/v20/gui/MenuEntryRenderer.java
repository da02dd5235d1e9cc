// Stand-in for the host framework (com.infodesire.v20): draws a menu entry; the code only names it.
package com.infodesire.v20.gui;

public interface MenuEntryRenderer {
}

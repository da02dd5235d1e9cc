// Stand-in for the host framework (com.infodesire.v20): an application with the gui5 web front end; grids of its views are updated row by row.
package com.infodesire.v20.gui.gui5;

/**
 * Marks an application whose front end takes row updates of a view's grid (see GUI5.updateGrid).
 */
public interface Gui5Application {
}

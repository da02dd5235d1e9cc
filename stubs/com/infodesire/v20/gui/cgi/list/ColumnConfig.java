// Stand-in for the host framework (com.infodesire.v20): the columns of a list (grid) field.
package com.infodesire.v20.gui.cgi.list;

import java.util.List;

public interface ColumnConfig {

	public List<ListColumn> getColumns();
}

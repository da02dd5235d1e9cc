// Stand-in for the host framework (com.infodesire.v20): a column configuration built column by column.
package com.infodesire.v20.gui.cgi.list.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.cgi.list.ColumnConfig;
import com.infodesire.v20.gui.cgi.list.ListColumn;

import java.util.ArrayList;
import java.util.List;

public class SimpleColumnConfig implements ColumnConfig {

	private final Application application;
	private final List<ListColumn> columns = new ArrayList<ListColumn>();

	public SimpleColumnConfig( Application application ) {
		this.application = application;
	}

	public void add( ListColumn column ) {
		columns.add( column );
	}

	public List<ListColumn> getColumns() {
		return columns;
	}
}

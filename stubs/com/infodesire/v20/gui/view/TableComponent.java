// Stand-in for the host framework (com.infodesire.v20): a table inside a view; components placed with its name as tab sit in it.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class TableComponent extends ViewComponent {

	protected int componentSpacing;

	public TableComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	public void setComponentSpacing( int componentSpacing ) {
		this.componentSpacing = componentSpacing;
	}

	public int getComponentSpacing() {
		return componentSpacing;
	}
}

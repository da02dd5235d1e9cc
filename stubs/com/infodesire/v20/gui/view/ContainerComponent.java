// Stand-in for the host framework (com.infodesire.v20): a component holding a prepared tag (for example a document link).
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class ContainerComponent extends ViewComponent {

	protected Object data;

	public ContainerComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	public void setData( Object data ) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String getValueText() {
		return data == null ? null : String.valueOf( data );
	}
}

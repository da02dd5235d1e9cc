// Stand-in for the host framework (com.infodesire.v20): a component that shows another view inside its view.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class ParentComponent extends ViewComponent {

	protected Object subView;

	public ParentComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	/**
	 * The view shown inside this component (a log view, an edit list, ...).
	 */
	public void setSubView( Object subView ) {
		this.subView = subView;
	}

	public View getSubView() {
		return subView instanceof View ? (View) subView : null;
	}

	@Override
	public String getValueText() {
		if ( subView instanceof View ) {
			return "{" + ( (View) subView ).toText().replace( "\n", "; " ) + "}";
		}
		return subView == null ? null : String.valueOf( subView );
	}
}

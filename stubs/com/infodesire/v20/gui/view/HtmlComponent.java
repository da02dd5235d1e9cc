// Stand-in for the host framework (com.infodesire.v20): a component showing raw HTML.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;

public class HtmlComponent extends ViewComponent {

	protected String rawHTML;

	public HtmlComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	public void setRawHTML( String rawHTML ) {
		this.rawHTML = rawHTML;
	}

	public String getRawHTML() {
		return rawHTML;
	}

	@Override
	public String getValueText() {
		return rawHTML;
	}
}

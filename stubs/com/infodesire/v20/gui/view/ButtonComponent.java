// Stand-in for the host framework (com.infodesire.v20): a button of a view; pressing it sends its action command to the view's listener.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;

public class ButtonComponent extends LabelComponent {

	protected String onAction;

	public ButtonComponent( View view, byte kind, String name, Geometry geometry, String tab ) {
		super( view, kind, name, geometry, tab );
	}

	/**
	 * The command sent on a press, as "actionEvent:Name".
	 */
	public void setOnAction( String onAction ) {
		this.onAction = onAction;
	}

	public String getOnAction() {
		return onAction;
	}

	@Override
	public String getActionCommand() {
		return onAction;
	}
}

// Stand-in for the host framework (com.infodesire.v20): a view with a frame, laid out in a grid by its subclass.
package com.infodesire.v20.gui.view;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;

public class BorderView extends View {

	public BorderView( Application application ) {
		super( application );
	}
}

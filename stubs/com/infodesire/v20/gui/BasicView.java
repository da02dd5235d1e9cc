// Stand-in for the host framework (com.infodesire.v20): a plain view laid out in a grid by its subclass.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;

public class BasicView extends View {

	public BasicView( Application application ) {
		super( application );
	}
}

// Stand-in for the host framework (com.infodesire.v20): a layout file (.rav) loaded by name and installed into a view.
package com.infodesire.v20.gui;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.rav.RavBasedView;
import com.infodesire.v20.gui.rav.RavFileSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the layout file at once (see RavFileSource for its form and where it is looked up);
 * install places its components in a view.
 */
public class RapidView {

	private Application application;
	private View view;
	private String file;
	private Set<String> definitions;
	private List<String> lines;

	public RapidView( Application application, View view, String file ) throws IOException {
		this( application, view, file, new HashSet<String>() );
	}

	public RapidView( Application application, View view, String file, Set<String> definitions ) throws IOException {
		this.application = application;
		this.view = view;
		this.file = file;
		this.definitions = definitions;
		this.lines = new RavFileSource( RapidView.class, file ).readLines();
	}

	public String getFile() {
		return file;
	}

	/**
	 * Adds the layout's components to the view.
	 */
	public void install( View target ) {
		RavBasedView.build( target, lines, definitions );
	}
}

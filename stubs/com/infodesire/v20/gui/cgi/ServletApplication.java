// Stand-in for the host framework (com.infodesire.v20): an application served over HTTP; knows its servlet URL.
package com.infodesire.v20.gui.cgi;

public interface ServletApplication {

	/**
	 * The base URL of the application's servlet, for links in generated files.
	 */
	public String getServletURL();
}

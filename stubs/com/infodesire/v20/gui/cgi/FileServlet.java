// Stand-in for the host framework (com.infodesire.v20): serves the files in the users' download directories.
package com.infodesire.v20.gui.cgi;

import com.infodesire.v20.application.WebBasedApplication;

public class FileServlet {

	/**
	 * The address under which a file of the user's chart directory ("$charts") is downloaded.
	 */
	public static String getChartDownloadPath( WebBasedApplication application, String fileName ) {
		String base = application instanceof ServletApplication ? ( (ServletApplication) application ).getServletURL() : null;
		String path = "file?f=$charts/" + fileName;
		if ( base == null || base.length() == 0 ) {
			return path;
		}
		return base.endsWith( "/" ) ? base + path : base + "/" + path;
	}
}

// Stand-in for the host framework (com.infodesire.v20): rewrites a URL for the user's session.
package com.infodesire.v20.gui.cgi.html;

public interface URLRewriter {

	public String rewrite( String url );
}

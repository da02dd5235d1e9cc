// Stand-in for the host framework (com.infodesire.v20): the application as run behind the web interface.
package com.infodesire.v20.application;

import java.util.ArrayList;
import java.util.List;

import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

/**
 * The application as the web interface runs it (the one the host makes): besides the
 * Application it knows its servlet URL, where the user clicked last on an image (set by the
 * host before it sends the click) and which views are open.
 */
public class WebBasedApplication extends Application implements ServletApplication, com.infodesire.v20.gui.cgi.html.URLRewriter, com.infodesire.v20.gui.gui5.Gui5Application {

    private String servletURL = "http://localhost:8080/bsm/";
    private int buttonX;
    private int buttonY;

    public WebBasedApplication() {
        super();
    }

    /** An application for the user sharing everything else with the given one. */
    public WebBasedApplication( Application shared, com.infodesire.v20.access.User user ) {
        super( shared, user );
    }

    /** The URL as the user's session needs it: the session is kept in a cookie, so the URL stays as it is. */
    public String rewrite( String url ) {
        return url;
    }

    /** The base URL of the application's servlet (for links in generated files). */
    public String getServletURL() {
        return servletURL;
    }

    /** Host side: the base URL the application is served under. */
    public void setServletURL( String servletURL ) {
        this.servletURL = servletURL;
    }

    /** x of the last click on an image, in pixels from the left. */
    public int getButtonX() {
        return buttonX;
    }

    /** y of the last click on an image, in pixels from the top. */
    public int getButtonY() {
        return buttonY;
    }

    /** Host side: where the user clicked on an image. */
    public void setButtonPosition( int x, int y ) {
        this.buttonX = x;
        this.buttonY = y;
    }

    /** The open views that are instances of the class (or implement the interface). */
    public List<View> getViewsImplementing( Class<?> type ) {
        List<View> result = new ArrayList<View>();
        for ( View v : getViews() ) {
            if ( type.isInstance( v ) ) {
                result.add( v );
            }
        }
        return result;
    }
}

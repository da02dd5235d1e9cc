// Stand-in for the host framework (com.infodesire.v20): makes the views of the application.
package com.infodesire.v20.application;

import java.util.LinkedHashSet;
import java.util.Set;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;

/**
 * Makes views: empty ones, or one showing a document.
 */
public class ViewManager {

    private final Application application;

    public ViewManager( Application application ) {
        this.application = application;
    }

    /** A new empty view (not shown yet). */
    public View createView() {
        return new View( application );
    }

    /** A new view on the document. */
    public View getViewForDocument( Document document ) {
        View view = new View( application );
        view.setDocument( document );
        return view;
    }

    /** The open views showing the linked document. */
    public Set<View> getViewsForDocument( DocumentLink link ) {
        Set<View> views = new LinkedHashSet<View>();
        for ( View v : application.getViews() ) {
            Document d = v.getDocument();
            if ( d != null && d.getId() != null && link.equals( d.createDocumentLink() ) ) {
                views.add( v );
            }
        }
        return views;
    }

    /**
     * A new view on the linked document.
     *
     * @throws IllegalArgumentException if the document is not stored
     */
    public View getViewForDocument( DocumentLink link ) {
        try {
            return getViewForDocument( application.load( link ) );
        }
        catch ( DataNotFoundException ex ) {
            throw new IllegalArgumentException( ex.getMessage(), ex );
        }
    }
}

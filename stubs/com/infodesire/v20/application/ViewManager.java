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

    /** A new view on the document; its listener is the class the template's property ViewListener names. */
    public View getViewForDocument( Document document ) {
        View view = new View( application );
        view.setDocument( document );
        com.infodesire.v20.document.template.DocumentTemplate template = document.getType() == null ? null
                : application.getTemplate( document.getDatastoreName(), document.getType() );
        com.infodesire.v20.document.Value name = template == null ? null : template.getProperties().get( "ViewListener" );
        if ( name != null && !name.isNull() ) {
            try {
                view.setActionListener( (ExtendedActionListener) Class.forName( name.stringValue().trim() ).getDeclaredConstructor().newInstance() );
            }
            catch ( ReflectiveOperationException ex ) {
                throw new IllegalStateException( "ViewListener " + name + " of template " + document.getType() + " cannot be made: " + ex, ex );
            }
        }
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
     * The open view showing the linked document, else a new view on it; null for no link (a new
     * document has none).
     *
     * @throws IllegalArgumentException if the document is not stored
     */
    public View getViewForDocument( DocumentLink link ) {
        if ( link == null || link.getId() == null ) {
            return null;
        }
        for ( View open : getViewsForDocument( link ) ) {
            return open;
        }
        try {
            return getViewForDocument( application.load( link ) );
        }
        catch ( DataNotFoundException ex ) {
            throw new IllegalArgumentException( ex.getMessage(), ex );
        }
    }
}

// Stand-in for the host framework (com.infodesire.v20): how a view shows a collection field (style, tools, sorting).
package com.infodesire.v20.document.template;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.ListStyle;

/**
 * How a view shows a collection field of a document: list style, tool buttons (new, copy,
 * cut, include, ...), sorting, enabled. The settings are field properties of the document
 * (Style, ShowTools, ShowSort, Enabled), which the view reads.
 */
public class CollectionField {

    private final Document document;
    private final String field;

    public CollectionField( Document document, String field ) {
        this.document = document;
        this.field = field;
    }

    public void setStyle( ListStyle style ) {
        document.setProperty( field, "Style", new Value( String.valueOf( style ) ) );
    }

    /** Hides every tool button of the list. */
    public void hideAllTools() {
        document.setProperty( field, "ShowTools", new Value( false ) );
        for ( String tool : new String[] { "ShowNew", "ShowCopy", "ShowCut", "ShowPaste", "ShowDelete", "ShowInclude" } ) {
            document.setProperty( field, tool, new Value( false ) );
        }
    }

    public void setEnabled( boolean enabled ) {
        document.setProperty( field, "Enabled", new Value( enabled ) );
    }

    public void setShowSort( boolean showSort ) {
        document.setProperty( field, "ShowSort", new Value( showSort ) );
    }
}

/*
 * Turns the selection collection's own view into a checklist. The list properties go onto the
 * collection, each member gets a Select_<i> flag and a caption label, and a final button fires the
 * caller's command. The listener reads Select_<i> by index, so the order of getDocument(i) must
 * match on both sides.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.util.Iterator;
import java.util.Map;

/**
 * Offers a list of documents to pick from and include somewhere else.
 */
public class SelectAndIncludeUtil {

    /**
     * Shows the documents of the selection, one row each with a check box "Select_&lt;row&gt;"
     * and the document's caption, and a button Include that carries the include command. The
     * view's document is the
     * selection itself (with its type, e.g. "AddInvoice"), so the listener of that type gets the
     * include command with the offered documents as they are, values set in memory included, and
     * the check boxes. The list properties (AllowedDocumentType, ColumnConfig ...) are set on the
     * selection.
     */
    public static View show( Application application, String includeCommand,
            CollectionDocument selection, Map listProperties ) {

        // The view comes from the view manager for the selection itself, which makes the selection
        // the view's document.
        View view = application.getViewManager().getViewForDocument( selection );
        view.setCaption( application.getCaption( "Application", "Select and include" ) );

        // The map is raw, so a key that is not a String or a value that is not a Value fails at
        // the cast.
        for ( Iterator it = listProperties.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            selection.setProperty( (String) entry.getKey(), (Value) entry.getValue() );
        }

        int row = 0;
        for ( int i = 0; i < selection.getDocumentCount(); i++ ) {
            Document document = selection.getDocument( i );
            // Each box starts unticked, and its index is the document's position in the selection.
            selection.addValue( "Select_" + i, new Value( false ), false );
            view.createViewComponent( (byte) 3, "Select_" + i, 0, row, 1, 1 );
            ViewComponent c = view.createViewComponent( (byte) 1, "Document_" + i, 1, row, 1, 1 );
            ( (LabelComponent) c ).setCaption( application.getCaption( document.createDocumentLink() ) );
            row++;
        }

        // The button sits on the row after the last document, which is row 0 for an empty
        // selection.
        ViewComponent c = view.createViewComponent( (byte) 2, "Button_Include", 0, row, 1, 1 );
        ( (LabelComponent) c ).setCaption( application.getCaption( "Application", "Include" ) );
        ( (ButtonComponent) c ).setOnAction( includeCommand );

        // The shown view is returned so the caller can keep a handle on it.
        application.show( view );
        return view;
    }
}

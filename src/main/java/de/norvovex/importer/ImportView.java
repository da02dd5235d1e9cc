/*
 * Lays out the import mask and runs the import from it. The constructor takes the view's document
 * as dialogData and registers the view as its own action listener. setup and the result display
 * share the row counter, so each install goes one grid row further down and the results continue
 * below the mask. Every press of Import appends more result lines; only a new setup clears them.
 */
package de.norvovex.importer;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

/**
 * The import mask. It names the source, holds the custom fields of the import and an Import
 * button. Pressing it runs the importer with the mask's document and shows how many documents
 * were created, updated and rejected. With provideDataChanges the changed documents of the
 * mask's document type are listed one by one as well.
 *
 * Subclasses set documentType and then call setup().
 */
public abstract class ImportView extends View implements ExtendedActionListener {

    protected Application application;
    protected Importer importer;
    protected ImportSource source;
    protected boolean provideDataChanges;

    /**
     * The document type the mask is laid out for. It must be set before setup().
     */
    protected String documentType;

    /**
     * Holds the values of the custom fields and is passed to importData as the view document.
     */
    protected Document dialogData;

    /**
     * Grid row used while the mask is laid out.
     */
    protected int row;

    public ImportView( Application application, Importer importer, ImportSource source, boolean provideDataChanges ) {

        super( application );
        this.application = application;
        this.importer = importer;
        this.source = source;
        this.provideDataChanges = provideDataChanges;
        // Taken once, so the custom fields and the import both use this same document.
        dialogData = getDocument();
        setActionListener( this );

    }

    /**
     * Extra input fields of the mask, by name, each with the kind of its value (see Value), or
     * null for none. Their values reach the converter through the mask's document.
     */
    protected abstract Map<String, Byte> getCustomFields();

    /**
     * Lays out whatever else a subclass needs; called by setup() after the custom fields.
     */
    protected abstract void prepareCustom();

    /**
     * Lays out the mask: source, custom fields, the subclass's part, then the Import button.
     */
    protected void setup() {

        // Clearing first lets setup run again without doubling the components, and row starts over
        // at 1.
        clear();
        setCaption( "Import " + documentType );
        row = 1;

        try {

            addLine( "Source", "Source: " + source );

            Map<String, Byte> customFields = getCustomFields();
            if ( customFields != null ) {

                for ( Map.Entry<String, Byte> field : customFields.entrySet() ) {

                    String name = field.getKey();
                    // The label goes in grid column 2 and the input in column 4 of the same row.
                    ViewComponent component = createViewComponent( (byte) 1, name + " ", 2, row, 1, 1 );
                    ( (LabelComponent) component ).setCaption( name );
                    install( component );
                    // Added only if absent, so values entered earlier survive a repeated setup.
                    // The kind of a field must not be null, since it is unboxed here.
                    if ( !dialogData.has( name ) ) {

                        dialogData.addValue( name, new Value( field.getValue().byteValue() ), false );

                    }
                    component = createViewComponent( (byte) 3, name, 4, row, 1, 1 );
                    install( component );
                    row++;

                }

            }

            prepareCustom();

            // row + 1 leaves an empty line above the button, and row += 3 leaves room below it
            // before the results begin.
            ViewComponent component = createViewComponent( (byte) 2, "Import", 2, row + 1, 1, 1 );
            ( (LabelComponent) component ).setCaption( "Import" );
            ( (ButtonComponent) component ).setOnAction( "actionEvent:Import" );
            install( component );
            row += 3;

        } catch ( Exception e ) {

            // A failure in the layout is logged and leaves the mask laid out only up to that
            // point.
            application.log( e );

        }

    }

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {

        // Every other action command is ignored.
        if ( "Import".equals( e.getActionCommand() ) ) {

            try {

                importer.importData( source, dialogData );

            } catch ( ImportException ex ) {

                // A failed import shows its message and adds no result lines. Other exceptions
                // leave this method to the caller.
                showDialog( new ViewDialog( (byte) 2, ex.getMessage(), (String) null ) );
                return;

            }
            showResult();

        }

    }

    /**
     * Adds the counts of the last import below the mask, and with provideDataChanges one line
     * per created or updated document of the mask's type.
     */
    protected void showResult() {

        addLine( "Created", "Created: " + importer.getCreated().size() );
        addLine( "Updated", "Updated: " + importer.getUpdated().size() );
        addLine( "Invalid", "Invalid: " + importer.getInvalid().size() );

        if ( provideDataChanges ) {

            listChanges( "created", importer.getCreated() );
            listChanges( "updated", importer.getUpdated() );

        }

        redisplay();

    }

    private void listChanges( String change, List<Document> documents ) {

        for ( Document document : documents ) {

            // Without a documentType every changed document is listed.
            if ( documentType == null || documentType.equals( document.getType() ) ) {

                // The component name takes the current row, which grows with each line, so the
                // names do not clash.
                addLine( "Change" + row, change + ": " + document.createDocumentLink() );

            }

        }

    }

    private void addLine( String name, String text ) {

        ViewComponent component = createViewComponent( (byte) 1, name, 2, row, 3, 1 );
        ( (LabelComponent) component ).setCaption( text );
        install( component );
        row++;

    }

}

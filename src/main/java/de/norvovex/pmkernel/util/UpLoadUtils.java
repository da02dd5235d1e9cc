/*
 * Builds a throwaway dialog whose own document carries one field, "File", bound to an input
 * component, and adds Upload and Cancel buttons. An anonymous listener reads the entered path back
 * from that document when Upload fires. It then writes the result into the document of the
 * captured outer view under the captured field name. Nothing happens to the outer view until
 * Upload succeeds.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Attaching files to documents.
 */
public class UpLoadUtils {

	/**
	 * Opens a dialog that asks for a file. On Upload the file's path is added to the collection
	 * field of the view's document and the view is shown again; a file that does not exist is
	 * refused with an error and the dialog stays open. Cancel closes the dialog.
	 */
	public static void upload( final View view, final String field ) {
		Application application = view.getApplication();

		Document dialogData = new DocumentImpl( application );
		try {
			// The name "File" must match both the input component's name and the field the
			// listener reads, since that shared name is the only link carrying the typed path to
			// the listener.
			dialogData.addValue( "File", new Value( (byte) 0 ), false );
		} catch( DuplicateValueException ex ) {
		}

		View dialogView = application.getViewManager().createView();
		dialogView.setDocument( dialogData );
		dialogView.setCaption( application.getCaption( "Application", "Upload" ) );

		ViewComponent component = dialogView.createViewComponent( (byte) 1, "Label_File", 0, 0, 1, 1 );
		( (LabelComponent) component ).setCaption( application.getCaption( "Document", "File" ) + ": " );
		dialogView.install( component );
		component = dialogView.createViewComponent( (byte) 3, "File", 1, 0, 1, 1 );
		dialogView.install( component );

		// The listener compares the action command with "Upload" and "Cancel", so a renamed action
		// here needs the same change in those comparisons.
		component = dialogView.createViewComponent( (byte) 2, "Upload", 1, 1, 1, 1 );
		( (ButtonComponent) component ).setOnAction( "actionEvent:Upload" );
		dialogView.install( component );
		component = dialogView.createViewComponent( (byte) 2, "Cancel", 2, 1, 1, 1 );
		( (ButtonComponent) component ).setOnAction( "actionEvent:Cancel" );
		dialogView.install( component );

		dialogView.setActionListener( new ExtendedActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) throws Exception {
				// The event source is the dialog view, not the outer view; the outer view is
				// reached through the captured variable.
				View dialog = (View) e.getSource();
				Application application = dialog.getApplication();
				if ( e.getActionCommand().equals( "Upload" ) ) {
					String path = dialog.getDocument().stringValue( "File" );
					// A null path, a missing path or a directory all fail this check, and
					// returning before close keeps the dialog open for another try.
					if ( path == null || !new File( path ).isFile() ) {
						dialog.showDialog( new ViewDialog( (byte) 1,
							application.getCaption( "Error", "File not found" ) + ": " + path, null ) );
						return;
					}
					Document target = view.getDocument( true );
					// When the field is absent or holds no collection, a new empty list is created
					// and added under that field before the path is appended.
					ValueList files = target.hasValue( field ) ? target.collectionValue( field ) : null;
					if ( files == null ) {
						files = new ValueList();
						target.addValue( field, new Value( files ), false );
					}
					// The stored path is absolute, so a relative entry such as "a.txt" is resolved
					// against the process working directory.
					files.add( new Value( new File( path ).getAbsolutePath() ) );
					application.close( dialog );
					view.redisplay();
				}
				else if ( e.getActionCommand().equals( "Cancel" ) ) {
					application.close( dialog );
				}
			}
		} );
		application.show( dialogView );
	}
}

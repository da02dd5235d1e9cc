/*
 * Appends one line per contact change to a shared text file and records the file's path in the
 * application transcript. The export folder is resolved, and created if needed, on every call. The
 * file is opened in append mode, written and closed each time, so lines build up across calls.
 */
package de.norvovex.modules.notes;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The export of contacts to the groupware (Notes): every change of a contact is appended as an
 * event line to the file ContactEvents.txt in the export folder (system property
 * NotesExportPath, else the folder notes in the temporary directory), which the groupware side
 * reads. A line holds: event (0 changed, 1 created, 2 deleted); contact; customer; time.
 */
public class NotesExport {

	/**
	 * A fixed file name inside the export folder; the events of all contacts go into this one
	 * file.
	 */
	public static final String FILE_NAME = "ContactEvents.txt";

	public static void appendContactEvents( int event, Document contact, Document customer ) throws IOException {
		Application application = contact.getApplication();
		File file = new File( exportFolder( application ), FILE_NAME );
		// Append mode keeps earlier lines; FileWriter uses the platform's default encoding.
		Writer writer = new FileWriter( file, true );
		try {
			// Documents are written as type:id; a changed contact without a customer gives a line
			// such as 0;T:7;;time, with the customer field empty.
			writer.write( event + ";" + contact.getType() + ":" + contact.getId() + ";"
				+ ( customer == null ? "" : customer.getType() + ":" + customer.getId() ) + ";"
				+ application.now() + "\n" );
		}
		finally {
			// Closed in finally, so a failed write does not leave the file open.
			writer.close();
		}
		// Reached only after a successful write.
		application.transcript( "file", file.getPath() );
	}

	private static File exportFolder( Application application ) throws IOException {
		String path = application.getSystemProperty( "NotesExportPath" ).stringValue();
		// An empty or null path falls back to the folder notes under java.io.tmpdir.
		File folder = path == null || path.length() == 0
			? new File( System.getProperty( "java.io.tmpdir" ), "notes" )
			: new File( path );
		// When the folder neither exists nor can be created, the call fails before anything is
		// written.
		if ( !folder.isDirectory() && !folder.mkdirs() ) {
			throw new IOException( "Cannot create the export folder " + folder );
		}
		return folder;
	}
}

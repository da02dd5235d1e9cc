/*
 * Builds a view from a RAV file named by the given file's path, then binds a document, an action
 * listener and a set of definition names and runs it straight from the constructor.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.rav.RavBasedView;
import com.infodesire.v20.gui.rav.RavFileSource;
import com.infodesire.v20.util.file.EasyFile;

import java.util.Set;

/**
 * Dialog built from a RAV file
 */
public class AllIncludeablesDialog extends RavBasedView {

	/**
	 * Create and run dialog
	 */
	public AllIncludeablesDialog( Application application, Document document, 
        ExtendedActionListener listener, EasyFile ravFile, Set<String> definitions ) {
		
		// ravFile is dereferenced here, so a null file fails with NullPointerException before the
		// argument check below.
		super( application, new RavFileSource( 
            AllIncludeablesDialog.class, ravFile.getFile().toString() ) );
        
        // document, listener and definitions must all be non-null, otherwise
        // IllegalArgumentException. The application is not checked here.
        if (document!=null && listener!=null && definitions!=null) {
            setDocument( document );
            setActionListener( listener );
            this.definitions = definitions;
		    // Runs only after the document, listener and definitions are set, so the RAV sees all
		    // three.
		    runRav();
        } else {
            throw new IllegalArgumentException( "null arguments" );
        }

	}

}

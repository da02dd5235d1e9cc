/*
 * Wraps documents whose project is linked in the field Project and resolves that link into a
 * Project business object. The three outcomes differ: an empty link and missing access both give
 * null, while a dangling link throws.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

/**
 * Business object whose project is linked directly in its field "Project".
 */
public class DirectProjectDependant extends ProjectDependantImpl {

	/**
	 * Constructor.
	 */
	public DirectProjectDependant( Document bobData ) {
		super( bobData );
	}

	/**
	 * Reads the project from the field Project. An empty field gives null, as does missing read
	 * access to the project; a dangling link throws a RuntimeException.
	 */
	@Override
	public Project getProject() {

		// hasValue comes first, so getValue is never called on a document type that lacks the
		// field.
		if( !bobData.hasValue( "Project" ) || bobData.getValue( "Project" ).isNull() ) {
			return null;
		}

		try {
			Document project = bobData.followLink( "Project", false );
			// A null from followLink is treated like an empty field.
			if( project == null ) {
				return null;
			}
			return new Project( project );
		}
		catch( AccessException ex ) {
			return null;
		}
		catch( DataNotFoundException ex ) {
			// The message names the document and the raw link value, to help locate the broken
			// reference.
			throw new RuntimeException( "Broken link from '" + bobData + "' via"
				+ " Project " + bobData.getValue( "Project" ) );
		}
	}

}

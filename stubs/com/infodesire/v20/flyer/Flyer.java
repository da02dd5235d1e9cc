// Stand-in for the host framework (com.infodesire.v20): the flyer module, which keeps uploaded files per document in folders.
package com.infodesire.v20.flyer;

import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.document.Document;

import java.io.File;

/**
 * Registered as the module "Flyer". The folder of a document is
 * &lt;base directory&gt;/&lt;document type&gt;/&lt;document link&gt;, the link's text with characters other
 * than letters, digits, '-' and '_' replaced by '_'. Deleting a document deletes its folder.
 */
public class Flyer implements Module {

	public static final String NAME = "Flyer";

	private final File baseDirectory;

	public Flyer( File baseDirectory ) {
		this.baseDirectory = baseDirectory;
	}

	public String getName() {
		return NAME;
	}

	public File getBaseDirectory() {
		return baseDirectory;
	}

	/**
	 * @throws BsmException if the module has no base directory
	 */
	public Folder getFolder( Document document ) throws BsmException {
		if ( baseDirectory == null ) {
			throw new BsmException( "The flyer module has no base directory" );
		}
		String key = String.valueOf( document.createDocumentLink() ).replaceAll( "[^A-Za-z0-9_-]", "_" );
		return new Folder( new File( new File( baseDirectory, document.getType() ), key ) );
	}

	/**
	 * A new document has no files yet.
	 */
	public void insert( Document document ) {
	}

	/**
	 * The files stay with the document.
	 */
	public void update( Document document ) {
	}

	/**
	 * Removes the files of the deleted document and its folder.
	 */
	public void delete( Document document ) {
		Folder folder;
		try {
			folder = getFolder( document );
		}
		catch ( BsmException ex ) {
			return;
		}
		for ( File file : folder.getFiles() ) {
			file.delete();
		}
		folder.getDirectory().delete();
	}
}

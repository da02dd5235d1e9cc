// Stand-in for the host framework (com.infodesire.v20): the folder of files that the flyer module keeps for one document.
package com.infodesire.v20.flyer;

import java.io.File;
import java.util.Arrays;

public class Folder {

	private final File directory;

	public Folder( File directory ) {
		this.directory = directory;
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * The files in the folder, by name; none if the folder does not exist yet.
	 */
	public File[] getFiles() {
		File[] files = directory.listFiles( File::isFile );
		if ( files == null ) {
			return new File[ 0 ];
		}
		Arrays.sort( files );
		return files;
	}
}

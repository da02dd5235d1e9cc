// Stand-in for the host framework (com.infodesire.v20): what a chart produced: its files, whether it is valid, and its message.
package com.infodesire.v20.chart;

import com.infodesire.v20.locale.LocalizedString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Valid until set otherwise. Files marked inline are shown in the page, the others offered for
 * download.
 */
public class ChartResult {

	private final List<File> files = new ArrayList<File>();
	private final List<File> inlineFiles = new ArrayList<File>();
	private boolean valid = true;
	private LocalizedString errorMessage;

	public void addFiles( File[] files ) {
		if ( files != null ) {
			for ( File file : files ) {
				addFile( file, false );
			}
		}
	}

	public void addFile( File file, boolean inline ) {
		files.add( file );
		if ( inline ) {
			inlineFiles.add( file );
		}
	}

	public List<File> getFiles() {
		return Collections.unmodifiableList( files );
	}

	public boolean isInline( File file ) {
		return inlineFiles.contains( file );
	}

	public void setValid( boolean valid ) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public void setErrorMessage( LocalizedString errorMessage ) {
		this.errorMessage = errorMessage;
	}

	public LocalizedString getErrorMessage() {
		return errorMessage;
	}
}

// Stand-in for the host framework (com.infodesire.v20): a view listing a set of files for download.
package com.infodesire.v20.util;

import java.io.File;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.cgi.ServletApplication;

public class FilesetView extends View {

    private final Fileset fileset;
    private final String target;

    /** target: the window the files open in. */
    public FilesetView( Application application, String caption, Fileset fileset, String target ) {
        this( application, caption, fileset, target, false, false );
    }

    public FilesetView( ServletApplication application, String caption, Fileset fileset, String target ) {
        this( (Application) application, caption, fileset, target, false, false );
    }

    /** upload, delete: whether the view offers to add or delete files. */
    public FilesetView( Application application, String caption, Fileset fileset, String target, boolean upload, boolean delete ) {
        super( application );
        setCaption( caption );
        this.fileset = fileset;
        this.target = target;
    }

    @Override
    public String toText() {
        StringBuilder text = new StringBuilder( "View FilesetView \"" + getCaption() + "\" target=" + target );
        for( File file : fileset.getFiles() ) {
            text.append( "\n  file " ).append( file.getPath() );
        }
        return text.toString();
    }

}

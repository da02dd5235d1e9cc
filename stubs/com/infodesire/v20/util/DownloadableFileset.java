// Stand-in for the host framework (com.infodesire.v20): files of one download directory ("$charts/user" is ./charts/user).
package com.infodesire.v20.util;

import java.io.File;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.cgi.ServletApplication;

public class DownloadableFileset extends Fileset {

    private final File directory;

    public DownloadableFileset( String directory, Application application, boolean deletable ) {
        super( deletable );
        this.directory = new File( directory.startsWith( "$" ) ? directory.substring( 1 ) : directory );
    }

    public DownloadableFileset( String directory, ServletApplication application, boolean deletable ) {
        this( directory, (Application) application, deletable );
    }

    /** Adds the file of that name in the directory. */
    public void add( String name ) {
        add( new File( directory, name ) );
    }

}

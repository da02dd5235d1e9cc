// Stand-in for the host framework (com.infodesire.v20): resolves paths relative to the installation directory.
package com.infodesire.v20.application;

import java.io.File;

/**
 * Resolves a path relative to the installation directory (the system property bsm.home, else
 * the working directory); an absolute path stays as it is.
 */
public class Fullname {

    public static String fullname( String path ) {
        File f = new File( path );
        if ( f.isAbsolute() ) {
            return f.getPath();
        }
        String home = System.getProperty( "bsm.home", System.getProperty( "user.dir" ) );
        return new File( home, path ).getPath();
    }
}

// Stand-in for the host framework (com.infodesire.v20): resolves paths relative to the installation directory.
package com.infodesire.v20.application;

import java.io.File;

/**
 * Resolves a path relative to the installation directory (the system property bsm.home, else
 * the working directory); an absolute path stays as it is. A file missing there that ships with
 * the main code (a resource beside the classes) is found there.
 */
public class Fullname {

    public static String fullname( String path ) {
        File f = new File( path );
        if ( f.isAbsolute() ) {
            return f.getPath();
        }
        String home = System.getProperty( "bsm.home", System.getProperty( "user.dir" ) );
        File file = new File( home, path );
        // a file that ships with the main code (scripts, layouts) is found beside its classes
        java.net.URL shipped = file.exists() ? null : Fullname.class.getClassLoader().getResource( path.replace( '\\', '/' ) );
        if ( shipped != null && "file".equals( shipped.getProtocol() ) ) {
            try {
                return new File( shipped.toURI() ).getPath();
            }
            catch ( java.net.URISyntaxException ex ) {
                // not a plain file: resolved against the installation directory as any other
            }
        }
        return file.getPath();
    }
}

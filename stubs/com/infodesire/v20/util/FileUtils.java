// Stand-in for the host framework (com.infodesire.v20): file helpers.
package com.infodesire.v20.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.infodesire.v20.application.Application;

public class FileUtils {

    /**
     * The files matching a path whose file name may hold the wildcards * and ?
     * ("data/HOAI*_.csv"), sorted by name; their names, or their paths when fullPath is true.
     */
    public static String[] dir( String pattern, boolean fullPath ) {
        File[] files = dirFiles( pattern );
        String[] result = new String[ files.length ];
        for( int i = 0; i < files.length; i++ ) {
            result[ i ] = fullPath ? files[ i ].getPath() : files[ i ].getName();
        }
        return result;
    }

    /** The files matching a path whose file name may hold the wildcards * and ?, sorted by name. */
    public static File[] dirFiles( String pattern ) {
        File path = new File( pattern );
        File directory = path.getParentFile() == null ? new File( "." ) : path.getParentFile();
        StringBuilder regex = new StringBuilder();
        for( char c : path.getName().toCharArray() ) {
            regex.append( c == '*' ? ".*" : c == '?' ? "." : Pattern.quote( String.valueOf( c ) ) );
        }
        Pattern names = Pattern.compile( regex.toString() );
        List<File> result = new ArrayList<File>();
        File[] files = directory.listFiles();
        if( files != null ) {
            for( File file : files ) {
                if( file.isFile() && names.matcher( file.getName() ).matches() ) {
                    result.add( file );
                }
            }
        }
        result.sort( null );
        return result.toArray( new File[ result.size() ] );
    }

    /** Moves the file, replacing the target. */
    public static void move( File source, File target ) throws IOException {
        Files.move( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
    }

    /** Copies everything the reader gives to the writer. */
    public static void pipe( Reader in, Writer out ) throws IOException {
        char[] buffer = new char[ 8192 ];
        int count;
        while( ( count = in.read( buffer ) ) >= 0 ) {
            out.write( buffer, 0, count );
        }
        out.flush();
    }

    /**
     * The address files are downloaded from. This host serves files from the working directory,
     * so it is that directory's URL (absolute) or "." (relative).
     */
    public static String getUrlBase( Application application, boolean absolute ) {
        return absolute ? new File( "." ).getAbsoluteFile().toURI().toString() : ".";
    }

}

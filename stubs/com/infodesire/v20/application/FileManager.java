// Stand-in for the host framework (com.infodesire.v20): the files uploaded into document fields.
package com.infodesire.v20.application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * The files uploaded into document fields. An upload field holds the paths of its files: a
 * list of texts, or one text with paths separated by ";".
 */
public class FileManager {

    /** The files of the field that exist; an empty array if there are none. */
    public File[] getFileObjects( Document document, String field ) {
        List<File> files = new ArrayList<File>();
        Value v = document.getValue( field );
        List<String> paths = new ArrayList<String>();
        if ( v.getType() == Value.COLLECTION ) {
            for ( Value p : v.collectionValue() ) {
                paths.add( p.toString() );
            }
        }
        else {
            for ( String p : v.toString().split( ";" ) ) {
                paths.add( p );
            }
        }
        for ( String p : paths ) {
            File f = new File( p.trim() );
            if ( p.trim().length() > 0 && f.exists() ) {
                files.add( f );
            }
        }
        return files.toArray( new File[ files.size() ] );
    }
}

// Stand-in for the host framework (com.infodesire.v20): fills the placeholders of a template text and writes the result.
package com.infodesire.v20.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * A placeholder is written <<Name>> in the template. A table of positions is a block
 * <<Table>>...<</Table>> that is repeated once per row, with the placeholders of the row filled
 * in; a table with no rows prints none. Placeholders without a value are left as they are.
 */
public class TemplateReplacer {

    private String template;
    private final Document document;
    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

    /** A replacer for the template file (read as ISO-8859-1, as RTF is). */
    public TemplateReplacer( String templateFile ) {
        try {
            template = new String( Files.readAllBytes( new File( templateFile ).toPath() ), StandardCharsets.ISO_8859_1 );
        }
        catch( IOException ex ) {
            throw new UncheckedIOException( "Cannot read template " + templateFile, ex );
        }
        document = null;
    }

    /** A replacer whose placeholders also take the fields of the document; the printer gives the template text. */
    public TemplateReplacer( Document document ) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public void replace( String key, String value ) {
        values.put( key, value == null ? "" : value );
    }

    public void replace( String key, Value value ) {
        replace( key, value == null ? null : value.stringValue() );
    }

    /** Sets a placeholder of the current row of the table; setting one the row already has starts a new row. */
    public void replacePosition( String table, String key, String value ) {
        List<Map<String, String>> rows = tables.computeIfAbsent( table, t -> new ArrayList<Map<String, String>>() );
        if( rows.isEmpty() || rows.get( rows.size() - 1 ).containsKey( key ) ) {
            rows.add( new HashMap<String, String>() );
        }
        rows.get( rows.size() - 1 ).put( key, value == null ? "" : value );
    }

    public void replacePosition( String table, String key, Value value ) {
        replacePosition( table, key, value == null ? null : value.stringValue() );
    }

    /** The text with the tables repeated per row and the placeholders filled. */
    public String apply( String text ) {
        String result = text;
        int next = 0;
        int close;
        while( ( close = result.indexOf( "<</", next ) ) >= 0 && result.indexOf( ">>", close ) > 0 ) {
            String table = result.substring( close + 3, result.indexOf( ">>", close ) );
            String open = "<<" + table + ">>";
            String end = "<</" + table + ">>";
            int start = result.lastIndexOf( open, close );
            if( start < 0 ) {
                next = close + 3;
                continue;
            }
            String row = result.substring( start + open.length(), close );
            StringBuilder rows = new StringBuilder();
            for( Map<String, String> values : tables.getOrDefault( table, Collections.emptyList() ) ) {
                rows.append( fill( row, values ) );
            }
            result = result.substring( 0, start ) + rows + result.substring( close + end.length() );
            next = start + rows.length();
        }
        result = fill( result, values );
        if( document != null ) {
            StringBuilder filled = new StringBuilder();
            int from = 0;
            int start;
            while( ( start = result.indexOf( "<<", from ) ) >= 0 && result.indexOf( ">>", start ) > 0 ) {
                int end = result.indexOf( ">>", start );
                String field = result.substring( start + 2, end );
                filled.append( result, from, start );
                filled.append( document.hasValue( field ) ? document.getValue( field ) : result.substring( start, end + 2 ) );
                from = end + 2;
            }
            result = filled.append( result.substring( from ) ).toString();
        }
        return result;
    }

    private static String fill( String text, Map<String, String> values ) {
        String result = text;
        for( Map.Entry<String, String> value : values.entrySet() ) {
            result = result.replace( "<<" + value.getKey() + ">>", value.getValue() );
        }
        return result;
    }

    /** Writes the filled template to the file; link is where the user downloads it. */
    public void print( String fileName, String link ) {
        File file = new File( fileName );
        if( file.getParentFile() != null ) {
            file.getParentFile().mkdirs();
        }
        try {
            Files.write( file.toPath(), apply( template ).getBytes( StandardCharsets.ISO_8859_1 ) );
        }
        catch( IOException ex ) {
            throw new UncheckedIOException( "Cannot write " + fileName, ex );
        }
    }

    /** Frees the template and the values once the result is written. */
    @Override
    public void finalize() {
        template = null;
        values.clear();
        tables.clear();
    }

}

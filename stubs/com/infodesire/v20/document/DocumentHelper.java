// Stand-in for the host framework (com.infodesire.v20): builds a document describing a document type from lines of Key=Value pairs.
package com.infodesire.v20.document;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.application.Application;

/**
 * Builds the description of a document type from lines of Key=Value pairs, e.g.
 * <pre>
 * DocumentType=Report Listener=my.ListenerClass DisplayFields=Name
 * FieldName=Employee IsKey=0 Type=DOCUMENT_LINK AllowedDocumentType=Employee
 * FieldName=Hours Type=FLOAT SubType=DURATION FieldValue=0.0
 * </pre>
 * A line with DocumentType names the type; its other pairs become template properties. A line
 * with FieldName adds a field: Type is its kind (STRING, INTEGER, FLOAT, MONEY, BOOLEAN, DATE,
 * DATETIME, DURATION, COLLECTION, DOCUMENT_LINK), FieldValue its default, IsKey=1 makes it a
 * key; the other pairs become field properties. A value with blanks is written in double quotes.
 */
public class DocumentHelper {

    private final List<Map<String, String>> lines = new ArrayList<Map<String, String>>();

    public DocumentHelper() {
    }

    /** Adds a line of Key=Value pairs. */
    public void put( String line ) {
        Map<String, String> pairs = new LinkedHashMap<String, String>();
        int i = 0;
        int n = line.length();
        while ( i < n ) {
            while ( i < n && Character.isWhitespace( line.charAt( i ) ) ) {
                i++;
            }
            int eq = line.indexOf( '=', i );
            if ( i >= n || eq < 0 ) {
                break;
            }
            String key = line.substring( i, eq ).trim();
            i = eq + 1;
            String value;
            if ( i < n && line.charAt( i ) == '"' ) {
                int end = line.indexOf( '"', i + 1 );
                if ( end < 0 ) {
                    end = n;
                }
                value = line.substring( i + 1, end );
                i = end + 1;
            }
            else {
                int start = i;
                while ( i < n && !Character.isWhitespace( line.charAt( i ) ) ) {
                    i++;
                }
                value = line.substring( start, i );
            }
            pairs.put( key, value );
        }
        lines.add( pairs );
    }

    /** The kind byte of a type name (see the class comment). */
    public static byte kindOf( String typeName ) {
        String t = typeName == null ? "STRING" : typeName.trim().toUpperCase();
        if ( t.equals( "INTEGER" ) || t.equals( "INT" ) ) {
            return Value.INTEGER;
        }
        if ( t.equals( "FLOAT" ) || t.equals( "DOUBLE" ) || t.equals( "MONEY" ) || t.equals( "NUMBER" ) ) {
            return Value.DOUBLE;
        }
        if ( t.equals( "BOOLEAN" ) ) {
            return Value.BOOLEAN;
        }
        if ( t.equals( "DATE" ) ) {
            return Value.DATE;
        }
        if ( t.equals( "DATETIME" ) ) {
            return Value.DATETIME;
        }
        if ( t.equals( "DURATION" ) ) {
            return Value.DURATION;
        }
        if ( t.equals( "COLLECTION" ) ) {
            return Value.COLLECTION;
        }
        if ( t.equals( "DOCUMENT_LINK" ) || t.equals( "LINK" ) ) {
            return Value.LINK;
        }
        return Value.STRING;
    }

    /** The described document: its type, template properties and fields. */
    public Document getDocument( Application application ) {
        Document document = new DocumentImpl( application );
        for ( Map<String, String> pairs : lines ) {
            if ( pairs.containsKey( "DocumentType" ) ) {
                document.setType( pairs.get( "DocumentType" ) );
                for ( Map.Entry<String, String> e : pairs.entrySet() ) {
                    if ( !e.getKey().equals( "DocumentType" ) ) {
                        document.setProperty( e.getKey(), new Value( e.getValue() ) );
                    }
                }
            }
            else if ( pairs.containsKey( "FieldName" ) ) {
                String name = pairs.get( "FieldName" );
                byte kind = kindOf( pairs.get( "Type" ) );
                Value value = pairs.containsKey( "FieldValue" ) ? Value.parse( pairs.get( "FieldValue" ), kind ) : new Value( kind );
                value.setUnchanged();
                boolean key = "1".equals( pairs.get( "IsKey" ) ) || "true".equalsIgnoreCase( pairs.get( "IsKey" ) );
                document.addValue( name, value, key );
                for ( Map.Entry<String, String> e : pairs.entrySet() ) {
                    String k = e.getKey();
                    if ( !k.equals( "FieldName" ) && !k.equals( "FieldValue" ) && !k.equals( "IsKey" ) ) {
                        document.setProperty( name, k, new Value( e.getValue() ) );
                    }
                }
            }
        }
        return document;
    }
}

/*
 * Finds the existing documents each row refers to and keeps the result per row index. A subclass's
 * matchRow looks documents up, usually with getDocument or doQuery, and reports each identifying
 * column to add. A found document joins the row's matches; a column without one becomes a missing
 * identifier whose type and keys are kept for Converter.createDocument. The state only grows, so
 * it covers every row matched by this instance; the importer makes a new matcher for each import.
 */
package de.norvovex.importer;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.SimpleCompoundComparable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the existing documents a row refers to. For every identifying column of a row, matchRow
 * calls add with the document found by its keys, or with null. Found documents become the row's
 * matches; a column without a document becomes a missing identifier, from which the converter
 * creates a new document with the same keys.
 */
public abstract class Matcher {

    protected Importer importer;
    protected Application application;

    /**
     * Row index to the documents found for it.
     */
    private Map<Integer, List<Document>> matches = new HashMap<Integer, List<Document>>();
    /**
     * Row index to its missing identifiers, in the order they were added.
     */
    private Map<Integer, Set<SimpleCompoundComparable>> missing = new HashMap<Integer, Set<SimpleCompoundComparable>>();
    /**
     * Shared by all rows: a later add of the same identifier overwrites the entry.
     */
    private Map<SimpleCompoundComparable, String> types = new HashMap<SimpleCompoundComparable, String>();
    private Map<SimpleCompoundComparable, Map<String, Value>> keys = new HashMap<SimpleCompoundComparable, Map<String, Value>>();

    public Matcher( Importer importer ) {

        this.importer = importer;
        this.application = importer.application;

    }

    /**
     * Looks up the documents of one row and registers them with add.
     */
    public abstract void matchRow( int index, Map<String, Value> data );

    /**
     * Registers the result of one identifying column of a row. The column decides the document
     * type, as the importer's prepared types assign it. A null document makes the column a missing
     * identifier of that type and keys.
     */
    public void add( int index, String column, Document document, Map<String, Value> keys ) {

        // The column does not matter for a found document, and the same document added twice
        // appears twice.
        if ( document != null ) {

            List<Document> rowMatches = matches.get( index );
            if ( rowMatches == null ) {

                rowMatches = new ArrayList<Document>();
                matches.put( index, rowMatches );

            }
            rowMatches.add( document );

        } else {

            String type = importer.getType( column );
            if ( type == null ) {

                importer.getLogger().error( "Column " + column + " identifies no document type." );
                // A column with no type is logged and dropped, so the row has neither a match nor
                // a missing identifier for it.
                return;

            }

            // Built from the type and the key text, which follows the map's iteration order: the
            // same keys in another order give a different text.
            SimpleCompoundComparable identifier = new SimpleCompoundComparable( type, describe( keys ) );
            this.types.put( identifier, type );
            // Copied into a LinkedHashMap, so later changes to the caller's map do not reach the
            // stored keys, and their order is kept.
            this.keys.put( identifier, new LinkedHashMap<String, Value>( keys ) );

            Set<SimpleCompoundComparable> rowMissing = missing.get( index );
            if ( rowMissing == null ) {

                rowMissing = new LinkedHashSet<SimpleCompoundComparable>();
                missing.put( index, rowMissing );

            }
            rowMissing.add( identifier );

        }

    }

    /**
     * The document of the type whose key fields equal the given values, or null. A key without a
     * value matches nothing, so null is returned then without a query.
     */
    public Document getDocument( String type, Map<String, Value> keys ) {

        Query query = Query.create( false, type );
        for ( Map.Entry<String, Value> key : keys.entrySet() ) {

            // Stops at the first key that J.isNull reports, before any query is performed. An
            // empty keys map gives a query on the type alone.
            if ( J.isNull( key.getValue() ) ) {

                return null;

            }
            // Each key adds one equality condition on its field.
            query.add( Query.exp( key.getKey(), "=", key.getValue() ) );

        }
        return doQuery( query );

    }

    /**
     * Runs the query and returns its first document, or null if it finds none. Several hits are
     * reported, since the keys should identify one document.
     */
    public Document doQuery( Query query ) {

        // With several hits, which one comes first depends on the order of the query result.
        CollectionDocument result = application.perform( query );
        if ( result.getDocumentCount() == 0 ) {

            return null;

        }
        if ( result.getDocumentCount() > 1 ) {

            importer.getLogger().error( "The keys match " + result.getDocumentCount() + " documents; the first one is used." );

        }
        return result.getDocument( 0 );

    }

    /**
     * The document type of a missing identifier.
     */
    public String getType( SimpleCompoundComparable identifier ) {

        return types.get( identifier );

    }

    /**
     * The key fields and values of a missing identifier.
     */
    public Map<String, Value> getKeys( SimpleCompoundComparable identifier ) {

        return keys.get( identifier );

    }

    /**
     * The documents found for a row, in the order they were added.
     */
    public List<Document> getMatches( int index ) {

        List<Document> rowMatches = matches.get( index );
        // A new empty list for a row without matches; adding to it registers nothing.
        return rowMatches != null ? rowMatches : new ArrayList<Document>();

    }

    /**
     * The identifiers of a row for which no document was found.
     */
    public Set<SimpleCompoundComparable> getMissing( int index ) {

        Set<SimpleCompoundComparable> rowMissing = missing.get( index );
        // Likewise a new empty set for a row with nothing missing.
        return rowMissing != null ? rowMissing : new LinkedHashSet<SimpleCompoundComparable>();

    }

    /**
     * The keys as text, for example "PersonalNumber=4711, Unit2=Sales".
     */
    private String describe( Map<String, Value> keys ) {

        StringBuilder text = new StringBuilder();
        Iterator<Map.Entry<String, Value>> i = keys.entrySet().iterator();
        while ( i.hasNext() ) {

            Map.Entry<String, Value> key = i.next();
            // A null value gives "Key=" with nothing after the equals sign.
            text.append( key.getKey() ).append( '=' ).append( key.getValue() == null ? "" : key.getValue().stringValue() );
            // The separator goes only between entries, never after the last.
            if ( i.hasNext() ) {

                text.append( ", " );

            }

        }
        return text.toString();

    }

}

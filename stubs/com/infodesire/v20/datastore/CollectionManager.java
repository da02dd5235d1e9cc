// Stand-in for the host framework (com.infodesire.v20): the named collections (value lists offered in fields).
package com.infodesire.v20.datastore;

import java.util.LinkedHashMap;
import java.util.Map;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * The named collections of the application: lists of values a field offers for choice
 * (property Collection), or that code reads, e.g. "PresenceNotOnFreeDays".
 */
public class CollectionManager {

    private final Application application;
    private final Map<String, ValueList> collections = new LinkedHashMap<String, ValueList>();

    public CollectionManager( Application application ) {
        this.application = application;
    }

    /** The collection of the name; an empty one is made (and kept) if there is none yet. */
    public ValueList getCollection( String name ) {
        ValueList list = collections.get( name );
        if ( list == null ) {
            list = new ValueList( application );
            collections.put( name, list );
        }
        return list;
    }

    /**
     * The collection of the name as offered for a field of the document: a name starting with
     * "idql:" is a query whose results (links) form the collection; else the named collection.
     * filter (may be null) keeps only the entries whose text contains it.
     */
    public ValueList getCollection( String name, Document document, String filter ) {
        ValueList source;
        if ( name.trim().toLowerCase().startsWith( "idql:" ) ) {
            source = new ValueList( application );
            Query query = application.getQueryManager().getQuery( application.getClientId(), name );
            if ( query != null ) {
                for ( Document d : application.perform( query ) ) {
                    source.add( d.createDocumentLink() );
                }
            }
        }
        else {
            source = getCollection( name );
        }
        if ( filter == null || filter.length() == 0 ) {
            return source;
        }
        ValueList result = new ValueList( application );
        for ( Value v : source ) {
            if ( v.toString().toLowerCase().contains( filter.toLowerCase() ) ) {
                result.add( v );
            }
        }
        return result;
    }

    public void setCollection( String name, ValueList values ) {
        collections.put( name, values );
    }

    public boolean hasCollection( String name ) {
        return collections.containsKey( name );
    }
}

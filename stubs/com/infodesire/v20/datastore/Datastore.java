// Stand-in for the host framework (com.infodesire.v20): an in-memory store of documents by type and id.
package com.infodesire.v20.datastore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;

/**
 * A named store of documents, kept in memory by type and id. It keeps copies: load hands out
 * a fresh copy, store writes one. Ids are the key fields' values joined by "/"; a type without
 * key values gets numbers 1, 2, ... (written into its first key field, if it has one).
 * <p>
 * "Actions" are the lifecycle commands sent on save and delete; they can be switched off.
 */
public class Datastore {

    private final Application application;
    private final String name;
    private boolean actions = true;
    private final Map<String, Map<String, Document>> documents = new LinkedHashMap<String, Map<String, Document>>();

    public Datastore( Application application, String name ) {
        this.application = application;
        this.name = name;
    }

    public Application getApplication() {
        return application;
    }

    public String getName() {
        return name;
    }

    /** Switches the lifecycle commands on save and delete on or off. */
    public void activateActions( boolean active ) {
        this.actions = active;
    }

    public boolean actionsActive() {
        return actions;
    }

    private Map<String, Document> ofType( String type ) {
        Map<String, Document> m = documents.get( type );
        if ( m == null ) {
            m = new LinkedHashMap<String, Document>();
            documents.put( type, m );
        }
        return m;
    }

    /** The stored document itself (not a copy; not to be changed), or null. */
    public Document find( String type, String id ) {
        Map<String, Document> m = documents.get( type );
        return m == null || id == null ? null : m.get( id );
    }

    /** The stored documents of the type themselves, in the order stored (not to be changed). */
    public List<Document> getAll( String type ) {
        Map<String, Document> m = documents.get( type );
        return m == null ? Collections.<Document>emptyList() : new ArrayList<Document>( m.values() );
    }

    /** The document types that have stored documents. */
    public List<String> getTypes() {
        return new ArrayList<String>( documents.keySet() );
    }

    /** A fresh copy of the stored document. */
    public Document load( String type, String id ) throws DataNotFoundException {
        Document stored = find( type, id );
        if ( stored == null ) {
            throw new DataNotFoundException( type + " " + id + " not found in datastore " + name );
        }
        Document copy = new DocumentImpl( stored );
        copy.setUnchanged();
        return copy;
    }

    /**
     * Writes a copy of the document; on insert it gets its id first.
     *
     * @throws DuplicateKeyException on insert, if a document of the type with that id is stored
     */
    public void store( Document document, boolean insert ) throws DatastoreException {
        Map<String, Document> m = ofType( document.getType() );
        String id = insert ? newId( document, m ) : document.getId();
        if ( insert && m.containsKey( id ) ) {
            throw new DuplicateKeyException( document.getType() + " " + id + " already exists in datastore " + name );
        }
        document.setDatastoreName( name );
        document.setStored( id );
        document.setUnchanged();
        Document copy = new DocumentImpl( document );
        copy.setStored( id );
        m.put( id, copy );
        linkBack( document.getType() );
    }

    /** Host side: stores the document as it is (no checks, no lifecycle commands), e.g. from a data file. */
    public void put( Document document ) throws DatastoreException {
        store( document, document.getId() == null || find( document.getType(), document.getId() ) == null );
    }

    private String newId( Document document, Map<String, Document> stored ) {
        StringBuilder key = new StringBuilder();
        int firstKey = -1;
        for ( int i = 0; i < document.size(); i++ ) {
            if ( document.isKey( i ) ) {
                if ( firstKey < 0 ) {
                    firstKey = i;
                }
                String k = document.getValue( i ).toString();
                if ( k.length() > 0 ) {
                    key.append( key.length() > 0 ? "/" : "" ).append( k );
                }
            }
        }
        if ( key.length() > 0 ) {
            return key.toString();
        }
        if ( document.getId() != null ) {
            if ( firstKey >= 0 ) {
                document.getValue( firstKey ).setText( document.getId() );
            }
            return document.getId();
        }
        long max = 0;
        for ( String id : stored.keySet() ) {
            try {
                max = Math.max( max, Long.parseLong( id ) );
            }
            catch ( NumberFormatException ex ) {
                // not a number
            }
        }
        String id = Long.toString( max + 1 );
        if ( firstKey >= 0 ) {
            document.getValue( firstKey ).setText( id );
        }
        return id;
    }

    /** Removes the stored document. */
    public void remove( Document document ) throws DataNotFoundException {
        Map<String, Document> m = documents.get( document.getType() );
        if ( m == null || document.getId() == null || m.remove( document.getId() ) == null ) {
            throw new DataNotFoundException( document + " is not stored in datastore " + name );
        }
        linkBack( document.getType() );
    }

    /**
     * Keeps in step the collection fields that list the documents linking back (field properties
     * AllowedDocumentType, the linking type, and BackLink, its link field) once a document of the
     * type is stored or removed: each stored document of the field's type lists the stored
     * documents whose link field names it, in the order stored.
     */
    private void linkBack( String type ) {
        for ( DocumentTemplate template : application.getTemplates( name ) ) {
            for ( DocumentField field : template.getFields() ) {
                Value linkField = field.getProperty( "BackLink" );
                String linking = field.getAllowedDocumentType();
                if ( linkField != null && ( type.equals( linking ) || type.equals( template.getType() ) ) ) {
                    for ( Document listing : getAll( template.getType() ) ) {
                        ValueList list = new ValueList( application );
                        for ( Document linked : getAll( linking ) ) {
                            if ( listing.createDocumentLink().equals( linked.documentLinkValue( linkField.stringValue() ) ) ) {
                                list.add( linked.createDocumentLink() );
                            }
                        }
                        listing.setValue( field.getName(), list );
                    }
                }
            }
        }
    }

    /** Copies of the stored documents the query finds, in the query's order. */
    public CollectionDocument query( Query query ) {
        CollectionDocument result = new CollectionDocument( application );
        result.setType( query.getDocumentType() );
        for ( Document d : find( query ) ) {
            Document copy = new DocumentImpl( d );
            copy.setUnchanged();
            result.addDocument( copy );
        }
        return result;
    }

    /**
     * Hands copies of the documents the query finds to the iterator, in the query's order, until
     * it returns false.
     */
    public void query( Query query, QueryIterator iterator ) {
        for ( Document d : find( query ) ) {
            Document copy = new DocumentImpl( d );
            copy.setUnchanged();
            if ( !iterator.iterate( copy, true ) ) {
                break;
            }
        }
    }

    /** The stored documents the query finds (not copies), sorted; with access control only those the user may list. */
    List<Document> find( Query query ) {
        List<Document> candidates = new ArrayList<Document>();
        if ( query.getDocumentType() == null || query.getDocumentType().length() == 0 ) {
            for ( Map<String, Document> m : documents.values() ) {
                candidates.addAll( m.values() );
            }
        }
        else {
            candidates.addAll( getAll( query.getDocumentType() ) );
        }
        boolean checkAccess = query.getAccessControl() && application.accessControl();
        List<Document> result = new ArrayList<Document>();
        for ( Document d : candidates ) {
            if ( query.matches( d ) && ( !checkAccess || d.getAccess() >= AccessManager.LIST ) ) {
                result.add( d );
            }
        }
        if ( query.getSorting() != null ) {
            Collections.sort( result, query.getSorting().getComparator( application ) );
        }
        return result;
    }
}

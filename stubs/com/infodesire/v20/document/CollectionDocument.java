// Stand-in for the host framework (com.infodesire.v20): a list of documents (of a type, or a query result).
package com.infodesire.v20.document;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;

/**
 * A list of documents: a query result, or documents collected by code. Entries are documents,
 * or links whose documents are loaded when first asked for. It is a Document itself (with a
 * name and a type but no fields of its own), so a view can show it.
 */
public class CollectionDocument extends Document implements Iterable<Document> {

    private String name = "";
    private boolean accessControl = true;
    private final List<DocumentLink> links = new ArrayList<DocumentLink>();
    private final List<Document> documents = new ArrayList<Document>();

    public CollectionDocument( Application application ) {
        super( application );
    }

    public CollectionDocument( Application application, String name ) {
        super( application );
        this.name = name;
    }

    /** @param accessControl whether loading checks the user's access (kept; there is no access control) */
    public CollectionDocument( Application application, boolean accessControl ) {
        super( application );
        this.accessControl = accessControl;
    }

    public CollectionDocument( Application application, String name, boolean accessControl ) {
        this( application, name );
        this.accessControl = accessControl;
    }

    /** The documents the values of the list link to. */
    public CollectionDocument( Application application, String name, ValueList links, boolean accessControl ) {
        this( application, name, accessControl );
        if ( links != null ) {
            for ( Value v : links ) {
                DocumentLink link = v.documentLinkValue();
                if ( link != null ) {
                    this.links.add( link );
                    this.documents.add( null );
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean getAccessControl() {
        return accessControl;
    }

    public int getDocumentCount() {
        return documents.size();
    }

    /** The document at the index, loaded if it was given as a link; null if it is not stored. */
    public Document getDocument( int index ) {
        Document d = documents.get( index );
        if ( d == null ) {
            try {
                d = application.load( links.get( index ) );
                documents.set( index, d );
            }
            catch ( DataNotFoundException ex ) {
                application.log( ex );
            }
        }
        return d;
    }

    public DocumentLink getDocumentLink( int index ) {
        DocumentLink link = links.get( index );
        if ( link == null ) {
            link = documents.get( index ).createDocumentLink();
        }
        return link;
    }

    /** The document at the index (see getDocument). */
    public Document get( int index ) {
        return getDocument( index );
    }

    /**
     * Orders the entries (a comparator of documents, e.g. Sorting.getComparator, or a
     * ValueComparator, e.g. Application.getDescriptiveSorting, which orders the documents' links).
     */
    public void sort( java.util.Comparator comparator ) {
        List<Document> all = toList();
        if ( comparator instanceof ValueComparator ) {
            ValueComparator values = (ValueComparator) comparator;
            java.util.Collections.sort( all, ( a, b ) -> values.compare( new Value( a.createDocumentLink() ), new Value( b.createDocumentLink() ) ) );
        }
        else {
            java.util.Collections.sort( all, comparator );
        }
        clear();
        for ( Document d : all ) {
            addDocument( d );
        }
    }

    /** The links of all entries, as a new list. */
    public ValueList getCollection() {
        ValueList list = new ValueList( application );
        for ( int i = 0; i < documents.size(); i++ ) {
            list.add( new Value( getDocumentLink( i ) ) );
        }
        return list;
    }

    /** Appends the document. */
    public void addDocument( Document document ) {
        documents.add( document );
        links.add( document.getId() == null ? null : document.createDocumentLink() );
    }

    /** Appends the document; with mode 1 (ValueList.ADD_UNIQUE) only if no entry links to the same document. */
    public void addDocument( Document document, byte mode ) {
        if ( mode == ValueList.ADD_UNIQUE && contains( document ) ) {
            return;
        }
        addDocument( document );
    }

    /** True if an entry is the document or links to the same stored document. */
    public boolean contains( Document document ) {
        for ( int i = 0; i < documents.size(); i++ ) {
            if ( documents.get( i ) == document ) {
                return true;
            }
            if ( document.getId() != null && links.get( i ) != null && links.get( i ).equals( document.createDocumentLink() ) ) {
                return true;
            }
        }
        return false;
    }

    /** Appends the entries of the other collection; without duplicates those already present are skipped. */
    public void add( CollectionDocument other, boolean duplicates ) {
        add( other, duplicates, duplicates ? ValueList.ADD_ALWAYS : ValueList.ADD_UNIQUE );
    }

    public void add( CollectionDocument other, boolean duplicates, byte mode ) {
        byte m = duplicates ? mode : ValueList.ADD_UNIQUE;
        for ( int i = 0; i < other.getDocumentCount(); i++ ) {
            Document d = other.documents.get( i );
            if ( d == null ) {
                DocumentLink link = other.links.get( i );
                if ( m == ValueList.ADD_UNIQUE && links.contains( link ) ) {
                    continue;
                }
                links.add( link );
                documents.add( null );
            }
            else {
                addDocument( d, m );
            }
        }
    }

    public void clear() {
        documents.clear();
        links.clear();
    }

    /** The documents, loaded. */
    public List<Document> toList() {
        List<Document> list = new ArrayList<Document>();
        for ( int i = 0; i < documents.size(); i++ ) {
            Document d = getDocument( i );
            if ( d != null ) {
                list.add( d );
            }
        }
        return list;
    }

    public Iterator<Document> iterator() {
        return toList().iterator();
    }

    public String toString() {
        return "CollectionDocument " + name + " (" + getType() + ", " + documents.size() + " documents)";
    }
}

// Stand-in for the host framework (com.infodesire.v20): the order of documents by fields.
package com.infodesire.v20.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.infodesire.v20.application.Application;

/**
 * An order of documents: by the sort fields given (each ascending or descending), then, if
 * byCaption, by display name. Without sort fields and without byCaption documents stay in the
 * order they were stored.
 */
public class Sorting implements Serializable {

    private transient Application application;
    private final List<String> fields = new ArrayList<String>();
    private final List<Boolean> ascending = new ArrayList<Boolean>();
    private boolean descending;
    private boolean byCaption;

    public Sorting() {
    }

    public Sorting( Application application ) {
        this.application = application;
    }

    /**
     * @param descending the display-name order is descending
     * @param byCaption documents are ordered by display name after the sort fields
     */
    public Sorting( Application application, boolean descending, boolean byCaption ) {
        this.application = application;
        this.descending = descending;
        this.byCaption = byCaption;
    }

    /** Adds a sort field. */
    public void sort( String field, boolean ascending ) {
        fields.add( field );
        this.ascending.add( Boolean.valueOf( ascending ) );
    }

    public List<String> getFields() {
        return fields;
    }

    public boolean isAscending( int index ) {
        return ascending.get( index ).booleanValue();
    }

    /** Orders documents, or values that link to documents (an entry that is neither comes first). */
    public Comparator getComparator( Application application ) {
        final Application app = application != null ? application : this.application;
        return new Comparator<Object>() {
            public int compare( Object o1, Object o2 ) {
                return compareDocuments( toDocument( app, o1 ), toDocument( app, o2 ) );
            }
        };
    }

    /** The order of the two documents (null first). */
    public int compareDocuments( Document d1, Document d2 ) {
        if ( d1 == null || d2 == null ) {
            return d1 == d2 ? 0 : ( d1 == null ? -1 : 1 );
        }
        for ( int i = 0; i < fields.size(); i++ ) {
            String f = fields.get( i );
            int c = d1.getLinked( f, false ).compareTo( d2.getLinked( f, false ) );
            if ( c != 0 ) {
                return isAscending( i ) ? c : -c;
            }
        }
        if ( byCaption ) {
            int c = d1.getDisplayName().compareToIgnoreCase( d2.getDisplayName() );
            return descending ? -c : c;
        }
        return 0;
    }

    private static Document toDocument( Application app, Object o ) {
        if ( o instanceof Document ) {
            return (Document) o;
        }
        if ( o instanceof Value && app != null ) {
            DocumentLink link = ( (Value) o ).documentLinkValue();
            if ( link != null && link.getId() != null ) {
                return app.getDatastore( link.getDatastore() ).find( link.getType(), link.getId() );
            }
        }
        return null;
    }
}

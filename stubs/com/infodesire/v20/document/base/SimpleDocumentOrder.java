// Stand-in for the host framework (com.infodesire.v20): an order of documents by fields.
package com.infodesire.v20.document.base;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

/**
 * An order of documents by fields, each ascending or descending, empty values first or last.
 */
public class SimpleDocumentOrder implements Comparator<Document> {

    private final List<String> fields = new ArrayList<String>();
    private final List<boolean[]> flags = new ArrayList<boolean[]>();

    /**
     * @param ascending ascending order of the field
     * @param emptyLast documents with an empty field come after the others
     */
    public void addField( String field, boolean ascending, boolean emptyLast ) {
        fields.add( field );
        flags.add( new boolean[] { ascending, emptyLast } );
    }

    public List<String> getFields() {
        return fields;
    }

    /** This order, as a comparator of documents. */
    public Comparator<Document> getComparator( com.infodesire.v20.application.Application application ) {
        return this;
    }

    public int compare( Document d1, Document d2 ) {
        for ( int i = 0; i < fields.size(); i++ ) {
            Value v1 = d1.getValue( fields.get( i ) );
            Value v2 = d2.getValue( fields.get( i ) );
            boolean ascending = flags.get( i )[ 0 ];
            boolean emptyLast = flags.get( i )[ 1 ];
            if ( v1.isNull() != v2.isNull() ) {
                return v1.isNull() == emptyLast ? 1 : -1;
            }
            int c = v1.compareTo( v2 );
            if ( c != 0 ) {
                return ascending ? c : -c;
            }
        }
        return 0;
    }
}

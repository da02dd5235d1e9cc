// Stand-in for the host framework (com.infodesire.v20): orders values.
package com.infodesire.v20.document;

import java.util.Comparator;

import com.infodesire.v20.application.Application;

/**
 * Orders values. Mode "Document" orders links by the display name of the documents they link
 * to; any other mode orders by the values themselves.
 */
public class ValueComparator implements Comparator<Value> {

    private final Application application;
    private final String mode;

    public ValueComparator( Application application, String mode ) {
        this.application = application;
        this.mode = mode;
    }

    public int compare( Value v1, Value v2 ) {
        if ( "Document".equals( mode ) ) {
            String c1 = v1 == null || v1.isNull() ? "" : application.getCaption( v1.documentLinkValue() );
            String c2 = v2 == null || v2.isNull() ? "" : application.getCaption( v2.documentLinkValue() );
            return c1.compareToIgnoreCase( c2 );
        }
        if ( v1 == null || v2 == null ) {
            return v1 == v2 ? 0 : ( v1 == null ? -1 : 1 );
        }
        return v1.compareTo( v2 );
    }
}

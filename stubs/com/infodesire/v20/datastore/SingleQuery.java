// Stand-in for the host framework (com.infodesire.v20): a query for at most one document.
package com.infodesire.v20.datastore;

/**
 * A query for at most one document of the type (see Find.findFirst).
 */
public class SingleQuery extends Query {

    public SingleQuery( String documentType ) {
        setDocumentType( documentType );
    }
}

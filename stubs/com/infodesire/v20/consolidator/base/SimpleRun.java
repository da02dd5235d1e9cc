// Stand-in for the host framework (com.infodesire.v20): a run over all documents of one type in a datastore, sorted.
package com.infodesire.v20.consolidator.base;

import com.infodesire.v20.consolidator.Run;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.base.SimpleDocumentOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Queries the documents of the type from the datastore each time getDocuments is called and sorts
 * them by the order given. The in-memory datastore holds whole documents, so the loaded fields
 * are only kept for the consolidator to read back.
 */
public class SimpleRun implements Run {


    private Datastore datastore;
    private String documentType;
    private SimpleDocumentOrder order;
    private Set<String> loadedFields;


    public SimpleRun( Datastore datastore, String documentType, SimpleDocumentOrder order ) {
        this.datastore = datastore;
        this.documentType = documentType;
        this.order = order;
    }


    public void setLoadedFields( Set<String> fields ) {
        this.loadedFields = fields;
    }


    public Set<String> getLoadedFields() {
        return loadedFields;
    }


    public Datastore getDatastore() {
        return datastore;
    }


    public String getDocumentType() {
        return documentType;
    }


    public List<Document> getDocuments() {
        Query query = new Query();
        query.setDocumentType( documentType );
        query.setAccessControl( false );
        CollectionDocument found = datastore.query( query );
        List<Document> documents = new ArrayList<Document>();
        for ( int i = 0; i < found.getDocumentCount(); i++ ) {
            documents.add( found.getDocument( i ) );
        }
        if ( order != null ) {
            Collections.sort( documents, order.getComparator( datastore.getApplication() ) );
        }
        return documents;
    }


    @Override
    public String toString() {
        return "run over " + documentType;
    }


}

// Stand-in for the host framework (com.infodesire.v20): a consolidation run, the documents a consolidator goes over.
package com.infodesire.v20.consolidator;

import com.infodesire.v20.document.Document;

import java.util.List;
import java.util.Set;

/**
 * Which documents a consolidator reads, in which order, and which of their fields it needs.
 */
public interface Run {

    /**
     * The fields the consolidator reads; null for all.
     */
    void setLoadedFields( Set<String> fields );

    Set<String> getLoadedFields();

    /**
     * The documents of the run, in the run's order.
     */
    List<Document> getDocuments();

}

// Stand-in for the host framework (com.infodesire.v20): the archive that keeps a copy of each deleted document.
package com.infodesire.v20.archive;

import com.infodesire.v20.document.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passed to Document.delete: the document is handed to archive(..) before it is removed, so
 * what was deleted can be looked up afterwards.
 */
public class ArchiveManagerContainer {


    /**
     * The archive used when no other is configured.
     */
    public static final ArchiveManagerContainer DEFAULT = new ArchiveManagerContainer( "Default" );


    private String name;
    private List<Document> archived = new ArrayList<Document>();


    public ArchiveManagerContainer( String name ) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    /**
     * Keeps the document as it was when deleted.
     */
    public synchronized void archive( Document document ) {
        archived.add( document );
    }


    /**
     * The archived documents, oldest first.
     */
    public synchronized List<Document> getArchived() {
        return Collections.unmodifiableList( new ArrayList<Document>( archived ) );
    }


}

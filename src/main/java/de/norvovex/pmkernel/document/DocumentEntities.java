/*
 * Static helpers shared by the document entities: lookup by key, deletion, link following, linking
 * queries and field readers. Most readers treat a missing field and a null value alike and return
 * a fixed default, so callers need no checks of their own.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.util.Date;

/**
 * Document access shared by the document based entities.
 */
public class DocumentEntities {


    /**
     * The document of the given type and id in the datastore of document, or null when it is
     * missing or refused. Access control is off.
     */
    static Document find( Document document, String type, String id )
    {
        // The link is built on the source document's datastore, so ids are resolved only within
        // that datastore.
        DocumentLink link = new DocumentLink( document.getDatastore().getName(), type, Value.create( id ) );
        link.setAccessControl( false );
        // Only refused access and a missing document become null; runtime exceptions reach the
        // caller.
        try {
            return document.getApplication().getDocument( link );
        } catch( AccessException ex ) {
            return null;
        } catch( DataNotFoundException ex ) {
            return null;
        }
    }


    /**
     * Deletes the document; a refused delete is only logged.
     */
    static void remove( Document document ) throws ApplicationException, DatastoreException
    {
        try {
            // A refused delete is logged and then dropped, so the caller cannot tell it from
            // success; datastore and application failures still propagate.
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch( AccessException ex ) {
            document.getApplication().log( ex );
        }
    }


    /**
     * The document the link field points to, or null when the field is empty or the link broken
     * (logged).
     */
    public static Document follow( Document document, String field )
    {
        if ( !document.hasValue( field ) || document.getValue( field ).isNull() )
            return null;
        try {
            // Any exception here, not just a broken link, is logged and turned into null.
            return document.followLink( field, false );
        } catch( Exception ex ) {
            document.getApplication().log( ex );
            return null;
        }
    }


    /**
     * Documents of the given type whose field links to document, sorted ascending by sortField
     * if given. Errors are logged and give null.
     */
    static CollectionDocument findLinking( Document document, String type, String field, String sortField )
    {
        Query query = Query.create( false, type );
        // Example: findLinking(job, "TimeBit", "Job", "Date") queries the TimeBit documents whose
        // Job field links to job, ascending by Date, which is the query TimeTrackingCache builds
        // inline.
        query.add( Query.exp( field, "=", new Value( document.createDocumentLink() ) ) );
        if ( sortField != null )
            query.sort( sortField, true );
        try {
            return document.getApplication().performQuery( query );
        } catch( Exception ex ) {
            document.getApplication().log( ex );
            return null;
        }
    }


    static Date dateValue( Document document, String field )
    {
        // Unlike the other readers there is no isNull test; a present field whose DateTime comes
        // back null also gives null through the check below.
        if ( !document.hasValue( field ) )
            return null;
        DateTime value = document.dateTimeValue( field );
        return value == null ? null : value.getTime();
    }


    static double doubleValue( Document document, String field )
    {
        // A missing or null field reads as 0, so an empty value and a stored zero cannot be told
        // apart.
        if ( !document.hasValue( field ) || document.getValue( field ).isNull() )
            return 0;
        return document.doubleValue( field );
    }


    static String stringValue( Document document, String field )
    {
        if ( !document.hasValue( field ) || document.getValue( field ).isNull() )
            return null;
        return document.stringValue( field );
    }


    static boolean booleanValue( Document document, String field )
    {
        // A missing or null field reads as false, the same as a stored false.
        if ( !document.hasValue( field ) || document.getValue( field ).isNull() )
            return false;
        return document.booleanValue( field );
    }
}

/*
 * Turns every document of one type in the application's datastore into a row. read checks the
 * source, runs a query for the type through the application and copies each field's value into an
 * ordered map. The rows come back in the order the query result lists the documents.
 */
package de.norvovex.importer.reader;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import de.norvovex.importer.ImportException;
import de.norvovex.importer.ImportSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the documents of the source's document type from the application's datastore. Each
 * document is one row: its field names are the columns, in document order, and each value is a
 * copy, so the importer cannot change the source documents through the rows.
 */
public class DatastoreReader implements Reader {

    @Override
    public List<Map<String, Value>> read( ImportSource source ) throws ImportException {

        Application application = source.getApplication();
        String type = source.getDocumentType();
        // The check happens before any query, so a source without an application fails here too,
        // not with a NullPointerException.
        if ( application == null || type == null ) {

            throw new ImportException( "The import source " + source + " names no document type to read." );

        }

        Query query = Query.create( false, type );
        CollectionDocument documents = application.perform( query );

        List<Map<String, Value>> table = new ArrayList<Map<String, Value>>();
        // A type with no documents gives an empty table, not an error.
        for ( int d = 0; d < documents.getDocumentCount(); d++ ) {

            Document document = documents.getDocument( d );
            Map<String, Value> row = new LinkedHashMap<String, Value>();
            // A document without fields gives an empty row, which still counts as a row.
            for ( int f = 0; f < document.size(); f++ ) {

                String name = document.getName( f );
                row.put( name, new Value( document.getValue( name ) ) );

            }
            table.add( row );

        }

        return table;

    }

}

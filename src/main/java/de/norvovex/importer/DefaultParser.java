/*
 * Chooses a reader from the dialog's source type, and prepareTable wraps the parsed table in
 * ImportData without filtering or reordering, so the row positions stay those of the source.
 */
package de.norvovex.importer;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.reader.CsvReader;
import de.norvovex.importer.reader.DatastoreReader;
import de.norvovex.importer.reader.Reader;

import java.util.List;
import java.util.Map;

/**
 * Parser that takes the rows as the reader delivers them.
 */
public class DefaultParser extends Parser {

    public DefaultParser( Reader reader ) {

        super( reader );

    }

    /**
     * A CSV source is read by the CSV reader, a datastore source by the datastore reader.
     */
    public static Parser createDefaultParser( ImportDialogSourceType type ) {

        // Every other type, null included, gets the CSV reader.
        if ( type == ImportDialogSourceType.DATASTORE ) {

            return new DefaultParser( new DatastoreReader() );

        }
        return new DefaultParser( new CsvReader() );

    }

    @Override
    protected ImportData prepareTable( List<Map<String, Value>> table ) {

        return new ImportData( table );

    }

}

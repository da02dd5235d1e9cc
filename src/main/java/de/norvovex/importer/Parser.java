/*
 * Defines the two-step path from a source to import data: parse fetches raw rows through the
 * reader fixed at construction, then the subclass's prepareTable reshapes them.
 */
package de.norvovex.importer;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.reader.Reader;

import java.util.List;
import java.util.Map;

/**
 * Reads the rows of a source with its reader and shapes them into the import data.
 */
public abstract class Parser {

    protected Reader reader;

    public Parser( Reader reader ) {

        this.reader = reader;

    }

    public Reader getReader() {

        return reader;

    }

    /**
     * Reads the source and hands the raw rows to prepareTable.
     */
    public ImportData parse( ImportSource source ) throws ImportException {

        // An ImportException from the reader passes straight to the caller, and prepareTable is
        // then never reached.
        return prepareTable( reader.read( source ) );

    }

    /**
     * Turns the raw rows into the rows the importer works on, for example by selecting or
     * ordering columns.
     */
    protected abstract ImportData prepareTable( List<Map<String, Value>> table );

}

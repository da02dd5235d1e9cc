/*
 * Is the single entry point through which Parser.parse fetches raw rows, whether from a stream or
 * from the datastore.
 */
package de.norvovex.importer.reader;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.ImportException;
import de.norvovex.importer.ImportSource;

import java.util.List;
import java.util.Map;

/**
 * Reads the rows of an import source. Each row maps a column name to its value.
 */
public interface Reader {

    List<Map<String, Value>> read( ImportSource source ) throws ImportException;

}

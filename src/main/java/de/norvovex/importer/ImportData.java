/*
 * Holds the parsed rows, which the importer walks by index from 0 to size() - 1. The list is kept
 * by reference, not copied, so changes made to it elsewhere show here.
 */
package de.norvovex.importer;

import com.infodesire.v20.document.Value;

import java.util.List;
import java.util.Map;

/**
 * The parsed rows of one import, each mapping a column name to its value. The list is kept as
 * given, so the row index is the position in the source.
 */
public class ImportData {

    private List<Map<String, Value>> rows;

    public ImportData( List<Map<String, Value>> rows ) {

        this.rows = rows;

    }

    public List<Map<String, Value>> getRows() {

        return rows;

    }

    public int size() {

        return rows.size();

    }

    public Map<String, Value> getRow( int index ) {

        return rows.get( index );

    }

}

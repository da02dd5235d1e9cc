/*
 * iterator is raw, so callers cast its elements back to GanttRow; clear removes all sub-rows.
 */
package de.norvovex.gantt;

import java.util.Iterator;

/**
 * A row that groups several sub-rows on one line.
 */
public interface MultiplexGanttRow extends GanttRow {

    void add( GanttRow subRow );

    /**
     * The sub-rows in the order they were added.
     */
    Iterator iterator();

    void clear();

}

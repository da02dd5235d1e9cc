/*
 * Gives the rows kept by AbstractGantt out by position, so line n is the n-th row in rows and size
 * counts the lines.
 */
package de.norvovex.gantt.impl;

import de.norvovex.gantt.GanttRow;

/**
 * Gantt chart whose lines are its rows in the order they were added.
 */
public class StandardGantt extends AbstractGantt {

    @Override
    public GanttRow getRow( int line ) {
        return rows.get( line );
    }

    /**
     * The number of lines.
     */
    public int size() {
        return rows.size();
    }

}

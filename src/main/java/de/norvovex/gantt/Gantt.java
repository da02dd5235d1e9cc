/*
 * Rows are appended with add and fetched again by line index; configuration and translator are
 * held beside them and set separately.
 */
package de.norvovex.gantt;

import com.infodesire.v20.locale.Translator;

/**
 * A Gantt chart: its rows, its configuration and the translator for its texts.
 */
public interface Gantt {

    void add( GanttRow row );

    /**
     * The row on the given line, counted from 0.
     */
    GanttRow getRow( int line );

    GanttConfiguration getConfiguration();

    void setConfiguration( GanttConfiguration configuration );

    Translator getTranslator();

    void setTranslator( Translator translator );

}

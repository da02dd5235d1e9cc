/*
 * Keeps the shared state of a Gantt chart: an ordered list of rows that add appends to, plus a
 * configuration and a translator that callers set and read back unchanged. Subclasses work from
 * these protected fields directly.
 */
package de.norvovex.gantt.impl;

import com.infodesire.v20.locale.Translator;

import de.norvovex.gantt.Gantt;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.gantt.GanttRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Core Gantt Komponente.
 */
public abstract class AbstractGantt implements Gantt {


    /**
     * Rows keep insertion order, and add appends duplicates and nulls alike because ArrayList
     * accepts both.
     */
    protected List<GanttRow> rows = new ArrayList<GanttRow>();
    protected GanttConfiguration configuration;
    protected Translator translator;


    @Override
    public void add( GanttRow row ) {
        rows.add( row );
    }


    @Override
    public GanttConfiguration getConfiguration() {
        return configuration;
    }


    @Override
    public void setConfiguration( GanttConfiguration configuration ) {
        this.configuration = configuration;
    }

    @Override
    public Translator getTranslator() {
        return translator;
    }

    @Override
    public void setTranslator( Translator translator ) {
        this.translator = translator;
    }


}

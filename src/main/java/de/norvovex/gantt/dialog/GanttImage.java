/*
 * StandardGanttDialog calls reload, then drawGantt, then its own updateImage; the image map
 * answers for the picture last drawn, since drawGantt rebuilds it.
 */
package de.norvovex.gantt.dialog;

import com.infodesire.v20.util.BaseIOException;

import de.norvovex.gantt.Gantt;

/**
 * The picture of a Gantt chart in the Gantt dialog, with the image map of its clickable areas.
 */
public interface GanttImage {

    /**
     * Reads the chart's rows afresh from the model.
     */
    void reload() throws BaseIOException;

    /**
     * Draws the chart into the picture and rebuilds the image map.
     */
    void drawGantt() throws BaseIOException;

    ImageMap getImageMap();

    Gantt getGanttChart();

    /**
     * The clickable areas of the picture.
     */
    interface ImageMap {

        /**
         * The object under the point: a row, a chart interaction (a date on a line), or null.
         */
        Object get( int x, int y );

    }

}

/*
 * A freshly drawn picture appears only after updateImage, so calls go GanttImage.drawGantt first,
 * then updateImage.
 */
package de.norvovex.gantt.dialog;

import com.infodesire.v20.util.BaseIOException;

/**
 * The dialog that shows a Gantt chart and its controls.
 */
public interface GanttDialog {

    GanttImage getGanttImage();

    /**
     * Puts the newly drawn picture into the dialog.
     */
    void updateImage() throws BaseIOException;

    void redisplay();

    void close();

    /**
     * Shows the log of the planning.
     */
    void showLog();

}

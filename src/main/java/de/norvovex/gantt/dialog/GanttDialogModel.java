/*
 * Values typed into the dialog reach the model only through commitViewData, and rows changed by
 * clicks must go through markChanged before save can store them.
 */
package de.norvovex.gantt.dialog;

import com.infodesire.v20.application.BsmException;

import de.norvovex.gantt.GanttRow;

import java.util.Date;

/**
 * The data of the Gantt dialog: the shown period, the size of the chart and the rows changed in
 * the dialog.
 */
public interface GanttDialogModel {

    int getWidth();

    void setWidth( int width );

    int getLineHeight();

    void setLineHeight( int lineHeight );

    /**
     * The factor by which wider/narrower and larger/smaller scale the chart.
     */
    double getEnlarge();

    Date getStart();

    void setStart( Date start );

    Date getEnd();

    void setEnd( Date end );

    /**
     * The earliest start of all rows.
     */
    Date getMinStart();

    /**
     * The latest end of all rows.
     */
    Date getMaxEnd();

    /**
     * Takes the values entered in the dialog into the model.
     */
    void commitViewData();

    /**
     * Rows that are not entity rows are ignored by StandardGanttDialogModel.
     */
    void markChanged( GanttRow row );

    /**
     * Saves the entities of the changed rows.
     */
    void save() throws BsmException;

}

package de.norvovex.gantt.dialog;

import com.infodesire.v20.application.ExtendedActionListener;

/**
 * Handles the actions of the Gantt dialog; the dialog sends the commands of its buttons and of
 * clicks into the chart to it.
 */
public interface GanttDialogController extends ExtendedActionListener {

}

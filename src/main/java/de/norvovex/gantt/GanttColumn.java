package de.norvovex.gantt;

/**
 * A table column shown beside the bars of a Gantt chart.
 */
public interface GanttColumn {

}

/*
 * Fixed java.awt.Color constants given as RGB 0 to 255; the project bar is a darker blue than the
 * job bar, and planned milestones a darker red than tracked ones.
 */
package de.norvovex.gantt;

import java.awt.Color;

/**
 * Colours of the Gantt bars: planned spans in blue tones, tracked spans in green, milestones and
 * their deadlines in red tones.
 */
public class GanttColors {

    public static final Color PLANNED_PROJECT   = new Color( 0, 51, 153 );

    public static final Color PLANNED_JOB       = new Color( 102, 153, 255 );

    public static final Color TRACKED_JOB       = new Color( 0, 153, 51 );

    public static final Color PLANNED_MILESTONE = new Color( 153, 0, 0 );

    public static final Color TRACKED_MILESTONE = new Color( 255, 51, 51 );

}

/*
 * A bean of chart options: flags that pick which entity kinds and data appear, the line height and
 * width used for drawing, the columns beside the bars, the row order and the source document. Each
 * option is a getter and setter pair, except the sort flag, which has no setter here.
 */
package de.norvovex.gantt;

import com.infodesire.v20.document.DocumentLink;

import de.norvovex.pmkernel.Entity;

import java.util.Comparator;
import java.util.List;

/**
 * What a Gantt chart shows and how large it is drawn.
 */
public interface GanttConfiguration {

    boolean getShowMilestones();

    void setShowMilestones( boolean showMilestones );

    boolean getShowProjects();

    void setShowProjects( boolean showProjects );

    boolean getShowProcesses();

    void setShowProcesses( boolean showProcesses );

    boolean getShowJobs();

    void setShowJobs( boolean showJobs );

    boolean getShowPlanned();

    void setShowPlanned( boolean showPlanned );

    boolean getShowTracked();

    void setShowTracked( boolean showTracked );

    boolean getShowDates();

    void setShowDates( boolean showDates );

    boolean getShowEmployees();

    void setShowEmployees( boolean showEmployees );

    boolean getShowLinks();

    void setShowLinks( boolean showLinks );

    boolean getShowTopProjectsOnly();

    void setShowTopProjectsOnly( boolean showTopProjectsOnly );

    boolean getShowStates();

    void setShowStates( boolean showStates );

    /**
     * No setter in this interface, so implementations decide how it is filled.
     */
    boolean getSortDescriptive();

    int getLineHeight();

    void setLineHeight( int lineHeight );

    int getWidth();

    void setWidth( int width );

    boolean getShowAbsences();

    void setShowAbsences( boolean showAbsences );

    boolean getShowCriticalPath();

    void setShowCriticalPath( boolean showCriticalPath );

    List<GanttColumn> getChartColumns();

    void setChartColumns( List<GanttColumn> chartColumns );

    /**
     * The order of the rows, or null for the default order.
     */
    Comparator<Entity> getComparator();

    void setComparator( Comparator<Entity> comparator );

    /**
     * The document the configuration was read from, or null.
     */
    DocumentLink getConfig();

    void setConfig( DocumentLink config );

}

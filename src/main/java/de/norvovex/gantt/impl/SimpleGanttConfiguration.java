/*
 * Holds the display settings of a Gantt chart as plain mutable properties: flags for which kinds
 * of entries and details to show, a sort flag, line height and width, a column list, an entity
 * comparator and a document link. Each getter returns the value last stored by its setter, or the
 * default given at the field's declaration. The setters store values without any checks, so
 * callers are responsible for keeping them sensible.
 */
package de.norvovex.gantt.impl;

import com.infodesire.v20.document.DocumentLink;

import de.norvovex.gantt.GanttColumn;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.Entity;

import java.util.Comparator;
import java.util.List;

/**
 * Gantt Konfiguration.
 */
public class SimpleGanttConfiguration implements GanttConfiguration {


    /**
     * With these defaults, a new configuration shows milestones, projects, processes, planned
     * dates, links, absences and top projects only. Jobs, tracked dates, employees and the
     * critical path stay hidden until they are switched on.
     */
    private boolean showMilestones       = true;
    private boolean showProjects         = true;
    private boolean showProcesses        = true;
    private boolean showJobs             = false;
    private boolean showPlanned          = true;
    private boolean showTracked          = false;
    /**
     * showDates has no initializer, so it starts false like any boolean field.
     */
    private boolean showDates;
    private boolean showEmployees        = false;
    private boolean showLinks            = true;
    private boolean showTopProjectsOnly  = true;
    private boolean showAbsences         = true;
    private boolean showCriticalPath     = false;

    /**
     * Both fields start null, so getChartColumns and getComparator return null until a setter
     * runs. The list is stored by reference, so later changes the caller makes to it show up here
     * too.
     */
    private List<GanttColumn> chartColumns;
    private Comparator<Entity> comparator;
    

    @Override
    public boolean getShowMilestones() {
        return showMilestones;
    }


    @Override
    public void setShowMilestones( boolean showMilestones ) {
        this.showMilestones = showMilestones;
    }


    @Override
    public boolean getShowProjects() {
        return showProjects;
    }


    @Override
    public void setShowProjects( boolean showProjects ) {
        this.showProjects = showProjects;
    }


    @Override
    public boolean getShowProcesses() {
        return showProcesses;
    }


    @Override
    public void setShowProcesses( boolean showProcesses ) {
        this.showProcesses = showProcesses;
    }


    @Override
    public boolean getShowJobs() {
        return showJobs;
    }


    @Override
    public void setShowJobs( boolean showJobs ) {
        this.showJobs = showJobs;
    }


    @Override
    public boolean getShowPlanned() {
        return showPlanned;
    }


    @Override
    public void setShowPlanned( boolean showPlanned ) {
        this.showPlanned = showPlanned;
    }


    @Override
    public boolean getShowTracked() {
        return showTracked;
    }


    @Override
    public void setShowTracked( boolean showTracked ) {
        this.showTracked = showTracked;
    }


    @Override
    public boolean getShowDates() {
        return showDates;
    }


    @Override
    public void setShowDates( boolean showDates ) {
        this.showDates = showDates;
    }


    @Override
    public boolean getShowEmployees() {
        return showEmployees;
    }


    @Override
    public void setShowEmployees( boolean showEmployees ) {
        this.showEmployees = showEmployees;
    }


    @Override
    public boolean getShowLinks() {
        return showLinks;
    }


    @Override
    public boolean getShowTopProjectsOnly() {
        return showTopProjectsOnly;
    }

    @Override
    public void setShowLinks( boolean showLinks ) {
        this.showLinks = showLinks;
    }


    @Override
    public void setShowTopProjectsOnly( boolean topProjectsOnly ) {
        this.showTopProjectsOnly = topProjectsOnly;
    }


    /**
     * Defaults to true, so states are shown unless switched off.
     */
    private boolean showStates = true;


    @Override
    public boolean getShowStates() {
        return showStates;
    }


    @Override
    public void setShowStates( boolean showStates ) {
        this.showStates = showStates;
    }


    /**
     * Defaults to true on a new configuration.
     */
    private boolean sortDescriptive = true;


    @Override
    public boolean getSortDescriptive() {
        return sortDescriptive;
    }


    public void setSortDescriptive( boolean sortDescriptive ) {
        this.sortDescriptive = sortDescriptive;
    }


    /**
     * lineHeight and width are package-private rather than private, so classes in
     * de.norvovex.gantt.impl can read or write them without going through the setters. The
     * defaults are 12 and 800.
     */
    int lineHeight = 12;


    @Override
    public int getLineHeight() {
        return lineHeight;
    }


    /**
     * Any int is stored as given, including zero or negative values, so the caller must keep it in
     * a usable range.
     */
    @Override
    public void setLineHeight( int lineHeight ) {
        this.lineHeight = lineHeight;
    }


    int width = 800;


    @Override
    public int getWidth() {
        return width;
    }


    /**
     * Like the line height, the width is stored without checks, so zero or negative values pass
     * through.
     */
    @Override
    public void setWidth( int width ) {
        this.width = width;
    }


    @Override
    public boolean getShowAbsences() {
        return showAbsences;
    }


    @Override
    public void setShowAbsences( boolean showAbsences ) {
        this.showAbsences = showAbsences;
    }


    @Override
    public boolean getShowCriticalPath() {
        return showCriticalPath;
    }


    @Override
    public void setShowCriticalPath( boolean showCriticalPath ) {
        this.showCriticalPath = showCriticalPath;
    }


    @Override
    public List<GanttColumn> getChartColumns() {
        return chartColumns;
    }


    @Override
    public void setChartColumns( List<GanttColumn> chartColumns ) {
        this.chartColumns = chartColumns;
    }


    @Override
    public Comparator<Entity> getComparator() {
        return comparator;
    }

    @Override
    public void setComparator( Comparator<Entity> comparator ) {
        this.comparator = comparator;
    }

    
    /**
     * Starts null, and getConfig returns null until setConfig has been called.
     */
    private DocumentLink config;

    
    @Override
    public DocumentLink getConfig() {
        return config;
    }


    @Override
    public void setConfig( DocumentLink config ) {
        this.config = config;
    }

}

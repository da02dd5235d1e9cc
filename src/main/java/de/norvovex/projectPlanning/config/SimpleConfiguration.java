/*
 * Keeps the plan view settings in its own fields and forwards Gantt display settings and planning
 * strategy settings to two wrapped objects, so one instance serves as plan view configuration,
 * Gantt configuration and planning strategy. The Show flags other than showStates, plus line
 * height and width, go to the Gantt configuration. Priority modes, consumption mode, job limits
 * and employee restrictions go to the strategy. The tracked-time, closed-job and past-planning
 * flags are copied from the strategy once, in the constructor, and then kept locally. Both
 * delegates must be set before their forwarding methods run, because those methods dereference
 * them.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.DocumentLink;

import de.norvovex.gantt.GanttColumn;
import de.norvovex.gantt.GanttConfiguration;
import de.norvovex.pmkernel.ConsumptionMode;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.PriorityMode;
import de.norvovex.pmkernel.ProjectPlanningStrategy;
import de.norvovex.projectPlanning.PlanViewColumn;
import de.norvovex.projectPlanning.PlanViewConfiguration;
import de.norvovex.projectPlanning.TimingColorMode;
import de.norvovex.projectPlanning.TimingEditMode;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Plan view configuration that delegates Gantt settings and planning
 * strategy settings to the configured instances.
 */
public class SimpleConfiguration implements PlanViewConfiguration,
		GanttConfiguration, ProjectPlanningStrategy {

	/**
	 * These default to true with the no-argument constructor, and the strategy constructor
	 * overwrites both. No setter exists, so they stay fixed after construction.
	 */
	private boolean noPlanningInThePast = true;
	private boolean fixJobStartsInThePast = true;

	/**
	 * Leaves both delegates null. setGanttConfiguration and setProjectPlanningStrategy must be
	 * called before any forwarding method is used.
	 */
	public SimpleConfiguration() {

		super();

	}

	/**
	 * Copies the four planning flags from the given strategy, which must be non-null. The Gantt
	 * configuration still has to be set separately.
	 */
	public SimpleConfiguration(
			ProjectPlanningStrategy projectPlanningStrategy ) {

		super();
		this.projectPlanningStrategy = projectPlanningStrategy;
		considerTrackedTime = projectPlanningStrategy.getConsiderTrackedTime();
		closedJobsAsTracked = projectPlanningStrategy.getClosedJobsAsTracked();
		noPlanningInThePast = projectPlanningStrategy.getNoPlanningInThePast();
		fixJobStartsInThePast = projectPlanningStrategy
				.getFixJobStartsInThePast();

	}

	/**
	 * Stays null until setColumns is called, and the list passed in is stored as given.
	 */
	private List<PlanViewColumn> columns;

	@Override
	public List<PlanViewColumn> getColumns() {
		return columns;
	}

	@Override
	public void setColumns( List<PlanViewColumn> columns ) {
		this.columns = columns;
	}

	private byte detailLevel = 3;

	@Override
	public byte getDetailLevel() {
		return detailLevel;
	}

	@Override
	public void setDetailLevel( byte detailLevel ) {
		this.detailLevel = detailLevel;
	}

	private String order = "EndStart";

	@Override
	public String getOrder() {
		return order;
	}

	@Override
	public void setOrder( String order ) {

		// A null order is ignored and the previous value is kept, which starts as EndStart.
		if ( order != null ) this.order = order;

	}

	private int newEntityRowsCount = 10;

	@Override
	public int getNewEntityRowsCount() {
		return newEntityRowsCount;
	}

	@Override
	public void setNewEntityRows( int newEntityRows ) {
		this.newEntityRowsCount = newEntityRows;
	}

	private byte durationFormat = 0;

	@Override
	public byte getDurationFormat() {
		return durationFormat;
	}

	@Override
	public void setDurationFormat( byte durationFormat ) {
		this.durationFormat = durationFormat;
	}

	private byte viewMode = 0;

	@Override
	public byte getViewMode() {
		return viewMode;
	}

	@Override
	public void setViewMode( byte viewMode ) {
		this.viewMode = viewMode;
	}

	private byte dateRange = 14;

	@Override
	public byte getDateRange() {
		return dateRange;
	}

	@Override
	public void setDateRange( byte dateRange ) {
		this.dateRange = dateRange;
	}

	private boolean jobMode = false;

	/**
	 * Receives every Gantt display getter and setter call, so it must be non-null before any of
	 * them runs.
	 */
	private GanttConfiguration ganttConfiguration;
	/**
	 * Receives the priority-mode, consumption, job-limit and employee-restriction calls. Replacing
	 * it through setProjectPlanningStrategy does not copy the tracked-time or past-planning flags
	 * again.
	 */
	private ProjectPlanningStrategy projectPlanningStrategy;

	/**
	 * Both timing modes start null until they are set, and they are kept locally rather than
	 * forwarded.
	 */
	private TimingEditMode timingEditMode;

	private TimingColorMode timingColorMode;

	@Override
	public boolean getJobMode() {
		return jobMode;
	}

	@Override
	public void setJobMode( boolean jobMode ) {
		this.jobMode = jobMode;
	}

	public GanttConfiguration getGanttConfiguration() {
		return ganttConfiguration;
	}

	public void setGanttConfiguration(
			GanttConfiguration ganttConfiguration ) {
		this.ganttConfiguration = ganttConfiguration;
	}

	@Override
	public boolean getShowMilestones() {
		return ganttConfiguration.getShowMilestones();
	}

	@Override
	public boolean getShowProjects() {
		return ganttConfiguration.getShowProjects();
	}

	@Override
	public boolean getShowProcesses() {
		return ganttConfiguration.getShowProcesses();
	}

	@Override
	public boolean getShowJobs() {
		return ganttConfiguration.getShowJobs();
	}

	@Override
	public boolean getShowPlanned() {
		return ganttConfiguration.getShowPlanned();
	}

	@Override
	public boolean getShowTracked() {
		return ganttConfiguration.getShowTracked();
	}

	@Override
	public boolean getShowDates() {
		return ganttConfiguration.getShowDates();
	}

	@Override
	public boolean getShowEmployees() {
		return ganttConfiguration.getShowEmployees();
	}

	@Override
	public boolean getShowLinks() {
		return ganttConfiguration.getShowLinks();
	}

	@Override
	public boolean getShowTopProjectsOnly() {
		return ganttConfiguration.getShowTopProjectsOnly();
	}

	@Override
	public void setShowMilestones( boolean showMilestones ) {
		ganttConfiguration.setShowMilestones( showMilestones );
	}

	@Override
	public void setShowProjects( boolean showProjects ) {
		ganttConfiguration.setShowProjects( showProjects );
	}

	@Override
	public void setShowProcesses( boolean showProcesses ) {
		ganttConfiguration.setShowProcesses( showProcesses );
	}

	@Override
	public void setShowJobs( boolean showJobs ) {
		ganttConfiguration.setShowJobs( showJobs );
	}

	@Override
	public void setShowPlanned( boolean showPlanned ) {
		ganttConfiguration.setShowPlanned( showPlanned );
	}

	@Override
	public void setShowTracked( boolean showTracked ) {
		ganttConfiguration.setShowTracked( showTracked );
	}

	@Override
	public void setShowDates( boolean showDates ) {
		ganttConfiguration.setShowDates( showDates );
	}

	@Override
	public void setShowEmployees( boolean showEmployees ) {
		ganttConfiguration.setShowEmployees( showEmployees );
	}

	@Override
	public void setShowLinks( boolean showLinks ) {
		ganttConfiguration.setShowLinks( showLinks );
	}

	@Override
	public void setShowTopProjectsOnly( boolean showTopProjectsOnly ) {
		ganttConfiguration.setShowTopProjectsOnly( showTopProjectsOnly );
	}

	public ProjectPlanningStrategy getProjectPlanningStrategy() {
		return projectPlanningStrategy;
	}

	public void setProjectPlanningStrategy(
			ProjectPlanningStrategy projectPlanningStrategy ) {
		this.projectPlanningStrategy = projectPlanningStrategy;
	}

	@Override
	public void clearPriorityModes() {

		// Priority modes are stored only in the strategy, so clearing or adding them here changes
		// the wrapped strategy object itself.
		projectPlanningStrategy.clearPriorityModes();

	}

	@Override
	public Collection<PriorityMode> getPriorityModes() {
		return projectPlanningStrategy.getPriorityModes();
	}

	@Override
	public void addPriorityMode( PriorityMode priorityMode ) {

		projectPlanningStrategy.addPriorityMode( priorityMode );

	}

	@Override
	public ConsumptionMode getConsumptionMode() {
		return projectPlanningStrategy.getConsumptionMode();
	}

	@Override
	public int getMaxJobsPerDay() {
		return projectPlanningStrategy.getMaxJobsPerDay();
	}

	@Override
	public double getMinHoursPerJob() {
		return projectPlanningStrategy.getMinHoursPerJob();
	}

	@Override
	public double getCooperativeDecreaseFactor() {
		return projectPlanningStrategy.getCooperativeDecreaseFactor();
	}

	@Override
	public void setApplyEmployeeRestrictions(
			boolean applyEmployeeRestrictions ) {
		projectPlanningStrategy
				.setApplyEmployeeRestrictions( applyEmployeeRestrictions );
	}

	@Override
	public boolean getApplyEmployeeRestrictions() {
		return projectPlanningStrategy.getApplyEmployeeRestrictions();
	}

	@Override
	public TimingEditMode getTimingEditMode() {
		return timingEditMode;
	}

	@Override
	public void setTimingEditMode( TimingEditMode timingEditMode ) {
		this.timingEditMode = timingEditMode;
	}

	@Override
	public TimingColorMode getTimingColorMode() {
		return timingColorMode;
	}

	@Override
	public void setTimingColorMode( TimingColorMode timingColorMode ) {
		this.timingColorMode = timingColorMode;
	}

	/**
	 * sortDescriptive defaults to true. The two tracked-time flags default to false unless the
	 * strategy constructor copied them.
	 */
	private boolean sortDescriptive = true;
	private boolean considerTrackedTime;
	private boolean closedJobsAsTracked;

	@Override
	public boolean getSortDescriptive() {
		return sortDescriptive;
	}

	public void setSortDescriptive( boolean sortDescriptive ) {
		this.sortDescriptive = sortDescriptive;
	}

	@Override
	public boolean getConsiderTrackedTime() {
		// Answers from the local copy, not from the strategy, so setConsiderTrackedTime changes
		// only this object.
		return considerTrackedTime;
	}

	public void setConsiderTrackedTime( boolean considerTrackedTime ) {
		this.considerTrackedTime = considerTrackedTime;
	}

	@Override
	public boolean getClosedJobsAsTracked() {
		return closedJobsAsTracked;
	}

	public void setClosedJobsAsTracked( boolean closedJobsAsTracked ) {
		this.closedJobsAsTracked = closedJobsAsTracked;
	}

	/**
	 * Unlike the other Show flags, this one is kept locally and never reaches the Gantt
	 * configuration.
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

	int lineHeight = 12;

	@Override
	public int getLineHeight() {
		// Line height and width are read from and written to the Gantt configuration.
		return ganttConfiguration.getLineHeight();
	}

	@Override
	public void setLineHeight( int lineHeight ) {
		ganttConfiguration.setLineHeight( lineHeight );
	}

	int width = 800;

	@Override
	public int getWidth() {
		return ganttConfiguration.getWidth();
	}

	@Override
	public void setWidth( int width ) {
		ganttConfiguration.setWidth( width );
	}

	@Override
	public boolean getNoPlanningInThePast() {
		// Returns the value fixed at construction: true, unless a strategy supplied another value.
		return this.noPlanningInThePast;
	}

	@Override
	public boolean getFixJobStartsInThePast() {
		return this.fixJobStartsInThePast;
	}

	@Override
	public boolean getShowAbsences() {
		return ganttConfiguration.getShowAbsences();
	}

	@Override
	public void setShowAbsences( boolean showAbsences ) {
		ganttConfiguration.setShowAbsences( showAbsences );
	}

	@Override
	public boolean getShowCriticalPath() {
		return ganttConfiguration.getShowCriticalPath();
	}

	@Override
	public void setShowCriticalPath( boolean showCriticalPath ) {
		ganttConfiguration.setShowCriticalPath( showCriticalPath );
	}

	@Override
	public List<GanttColumn> getChartColumns() {
		return null;
	}

	@Override
	public void setChartColumns( final List<GanttColumn> chartColumns ) {

	}

	@Override
	public Comparator<Entity> getComparator() {
		return null;
	}

	@Override
	public void setComparator( Comparator<Entity> comparator ) {

	}

	@Override
	public DocumentLink getConfig() {
		return null;
	}

	@Override
	public void setConfig( DocumentLink config ) {

	}

}

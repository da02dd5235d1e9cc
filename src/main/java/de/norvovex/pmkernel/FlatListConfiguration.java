/*
 * Holds the switches a caller sets before passing the object to Project.flatten. Every flag starts
 * false except includeProjects. The add methods only switch a kind on and nothing switches it off
 * again, so a configuration is built up for one listing.
 */
package de.norvovex.pmkernel;

/**
 * Says which entities Project.flatten lists: milestones, processes and jobs of a project, and
 * whether sub-projects are descended into and listed themselves.
 */
public class FlatListConfiguration {

	/**
	 * Default false, which gives the result grouped by type.
	 */
	private boolean sortDepth;

	private boolean milestones;

	private boolean processes;

	private boolean jobs;

	private boolean projects;

	/**
	 * Default true, unlike the other flags, so projects are listed unless this is switched off.
	 */
	private boolean includeProjects = true;

	/**
	 * True: every project is followed by its own entities and then by its sub-projects. False:
	 * the result is grouped by type (projects, milestones, processes, jobs).
	 */
	public void setSortDepth( boolean sortDepth ) {
		this.sortDepth = sortDepth;
	}

	public boolean getSortDepth() {
		return sortDepth;
	}

	public void addMilestones() {
		milestones = true;
	}

	public boolean hasMilestones() {
		return milestones;
	}

	public void addProcesses() {
		processes = true;
	}

	public boolean hasProcesses() {
		return processes;
	}

	public void addJobs() {
		jobs = true;
	}

	public boolean hasJobs() {
		return jobs;
	}

	/**
	 * Descends into the sub-projects.
	 */
	public void addProjects() {
		projects = true;
	}

	public boolean hasProjects() {
		return projects;
	}

	/**
	 * Whether the projects themselves are part of the result (default true).
	 */
	public void setIncludeProjects( boolean includeProjects ) {
		this.includeProjects = includeProjects;
	}

	public boolean getIncludeProjects() {
		return includeProjects;
	}
}

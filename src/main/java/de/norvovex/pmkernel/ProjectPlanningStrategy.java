/*
 * Gathers the settings of automatic planning: priority modes that are cleared and refilled through
 * clearPriorityModes and addPriorityMode, the consumption mode, per-day limits on jobs and minimum
 * hours, a cooperative decrease factor, and flags for employee restrictions, tracked time, closed
 * jobs and the past.
 */
package de.norvovex.pmkernel;

import java.util.Collection;

/**
 * Settings that steer the automatic project planning.
 */
public interface ProjectPlanningStrategy {

	void clearPriorityModes();

	Collection<PriorityMode> getPriorityModes();

	void addPriorityMode( PriorityMode priorityMode );

	ConsumptionMode getConsumptionMode();

	int getMaxJobsPerDay();

	double getMinHoursPerJob();

	double getCooperativeDecreaseFactor();

	void setApplyEmployeeRestrictions( boolean applyEmployeeRestrictions );

	boolean getApplyEmployeeRestrictions();

	boolean getConsiderTrackedTime();

	boolean getClosedJobsAsTracked();

	boolean getNoPlanningInThePast();

	boolean getFixJobStartsInThePast();
}

/*
 * Switches for charts, job capacity and the progress tracker; ProjectileSettings answers each from
 * the settings document field of matching name, so an absent field means false or null.
 */
package de.norvovex.config;

/**
 * Installation-wide defaults of the application.
 */
public interface ProjectileDefault {

	boolean getCompensateForRoundingDifferences();

	boolean getEstimatedRemainingTimeInChart();

	/**
	 * Name of the group that gets the mails meant for the project office.
	 */
	String getMailProjectOffice();

	boolean getUseProjectEndForJobCapacity();

	boolean getJobDetailInProgressTracker();

	boolean getOnlyJobDetailInProgressTracker();

	boolean getShowProgressInProgressTracker();

	boolean getShowSelectFinishedInProgressTracker();

	boolean getShowSelectNotStartedInProgressTracker();

	boolean getShowTimeToCompletionInProgressTracker();

	boolean useEditorGridInProgressTracker();
}

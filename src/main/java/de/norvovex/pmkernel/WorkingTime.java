/*
 * Describes one working-time entry: its day, its stored presence text, the mode that says how it
 * counts, and its duration.
 */
package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A working time (presence or absence) of an employee on one day.
 */
public interface WorkingTime extends Entity {

	Date getDate();

	/**
	 * The kind of working time, as stored (see WorkingTimeType).
	 */
	String getPresence();

	WorkingTimeMode getMode();

	/**
	 * Duration in hours.
	 */
	double getDuration();
}

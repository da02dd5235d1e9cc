/*
 * Implemented by an inner class of WorkingTimeSnapshotImpl, which places the booking's hours on
 * the working time's date.
 */
package de.norvovex.entity.entities;

import com.infodesire.v20.util.DateTime;

/**
 * A detached copy of one booking of a working time.
 */
public interface WorkingTimeBitSnapshot {

	/**
	 * The working time the booking belongs to.
	 */
	WorkingTimeSnapshot getWorkingTime();

	DateTime getStart();

	DateTime getEnd();
}

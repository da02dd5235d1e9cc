/*
 * Filled once from a document by WorkingTimeSnapshotImpl; each bit in getTimeBits points back
 * through getWorkingTime.
 */
package de.norvovex.entity.entities;

import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.WorkingTimeMode;

import java.util.List;

/**
 * A detached copy of a working time (WorkingTimes document) with its bookings.
 */
public interface WorkingTimeSnapshot {

	/**
	 * Null when the document has no Date value.
	 */
	PureDate getDate();

	/**
	 * The employee whose working time it is (the Employee link as text).
	 */
	String getEmployee();

	WorkingTimeMode getMode();

	List<WorkingTimeBitSnapshot> getTimeBits();
}

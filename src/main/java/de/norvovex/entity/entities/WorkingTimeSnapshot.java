package de.norvovex.entity.entities;

import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.WorkingTimeMode;

import java.util.List;

/**
 * A detached copy of a working time (WorkingTimes document) with its bookings.
 */
public interface WorkingTimeSnapshot {

	PureDate getDate();

	WorkingTimeMode getMode();

	List<WorkingTimeBitSnapshot> getTimeBits();
}

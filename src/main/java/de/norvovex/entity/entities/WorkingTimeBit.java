/*
 * Immutable value of one booking; durationOnly records which constructor built it, and
 * getDurationHours gives the duration whichever way it was built.
 */
package de.norvovex.entity.entities;

/**
 * One booking of a working time: from start to end (hours of the day, e.g. 8.5 for 8:30), or only
 * a duration when the booking has no times.
 */
public class WorkingTimeBit {

	/**
	 * True for the one-argument constructor.
	 */
	private final boolean durationOnly;

	private final double start;

	private final double end;

	private final double duration;

	/**
	 * A booking of the duration (hours) only.
	 */
	public WorkingTimeBit( double durationHours ) {
		this.durationOnly = true;
		this.start = 0;
		this.end = 0;
		this.duration = durationHours;
	}

	/**
	 * A booking from start to end (hours of the day).
	 */
	public WorkingTimeBit( double start, double end ) {
		this.durationOnly = false;
		this.start = start;
		this.end = end;
		// Derived from the times, e.g. 8.5 to 12.0 gives 3.5; an end before the start gives a
		// negative value.
		this.duration = end - start;
	}

	public boolean getDurationOnly() {
		return durationOnly;
	}

	/**
	 * Begin as hours of the day; 0 for a duration only booking.
	 */
	public double getStart() {
		return start;
	}

	/**
	 * End as hours of the day; 0 for a duration only booking.
	 */
	public double getEnd() {
		return end;
	}

	public double getDurationHours() {
		return duration;
	}
}

/*
 * Maps stored integer mode codes to the three ways a working time is counted; getCode gives the
 * value written to the document, and forCode reads it back.
 */
package de.norvovex.pmkernel;

/**
 * Whether a working time counts its own hours, half of the day or the whole day. The code is the
 * value of the Mode field of a WorkingTime document (TimeTrackerConstants MODE_HOURS, MODE_HALFDAY,
 * MODE_DAY).
 */
public enum WorkingTimeMode {

	HOURS( 0 ),
	HALF_DAY( 1 ),
	FULL_DAY( 2 );

	private final int code;

	private WorkingTimeMode( int code ) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The mode for a stored code; an unknown code counts as a full day.
	 */
	public static WorkingTimeMode forCode( int code ) {
		// Any code other than the HOURS or HALF_DAY code falls through to FULL_DAY, so the mapping
		// never fails: forCode(1) gives HALF_DAY, while forCode(7) or a negative code gives
		// FULL_DAY.
		return code == HOURS.code ? HOURS : code == HALF_DAY.code ? HALF_DAY : FULL_DAY;
	}
}

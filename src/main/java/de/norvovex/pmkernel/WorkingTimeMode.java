package de.norvovex.pmkernel;

/**
 * Whether a working time covers the whole day or half of it. The code is the value of the Mode
 * field of a WorkingTime document.
 */
public enum WorkingTimeMode {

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
	 * The mode for a stored code; any code but 1 counts as a full day.
	 */
	public static WorkingTimeMode forCode( int code ) {
		return code == HALF_DAY.code ? HALF_DAY : FULL_DAY;
	}
}

/*
 * Ties each clearance state to its stored text, which getName and toString return and forName maps
 * back by a linear scan over values().
 */
package de.norvovex.pmkernel2.constants;

/**
 * Clearance state of a travel application (TravelApplicationChecked field).
 */
public enum TravelApplicationStatus {

	UNCHECKED( "Unchecked" ),
	APPLIED_FOR_CLEARANCE( "AppliedForClearance" ),
	CHECKED_BUT_REJECTED( "CheckedButRejected" ),
	CLEARED( "Cleared" );

	private final String name;

	private TravelApplicationStatus( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Exact, case-sensitive match on the stored text.
	 */
	public static TravelApplicationStatus forName( String name ) throws ClassNotFoundException {
		for ( TravelApplicationStatus value : values() ) {
			if ( value.name.equals( name ) )
				return value;
		}
		// A null or unknown name, including one that differs only in case such as cleared, ends in
		// the checked ClassNotFoundException, which callers must catch.
		throw new ClassNotFoundException( "Invalid TravelApplicationStatus: '" + name + "'" );
	}
}

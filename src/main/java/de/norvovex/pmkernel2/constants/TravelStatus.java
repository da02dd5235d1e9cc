/*
 * Lists the six clearance states of a travel with their stored texts; getName and toString give
 * the text, and forName turns it back into a constant.
 */
package de.norvovex.pmkernel2.constants;

/**
 * Clearance state of a travel (TravelChecked field).
 */
public enum TravelStatus {

	UNCHECKED( "Unchecked" ),
	NO_CLEARANCE( "NoClearance" ),
	APPLIED_FOR_CLEARANCE( "AppliedForClearance" ),
	CLEARANCE_DENIED( "ClearanceDenied" ),
	CLEARED( "Cleared" ),
	CHECKED_AND_CONFIRMED( "CheckedAndConfirmed" );

	private final String name;

	private TravelStatus( String name ) {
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
	public static TravelStatus forName( String name ) throws ClassNotFoundException {
		for ( TravelStatus value : values() ) {
			if ( value.name.equals( name ) )
				return value;
		}
		// Reached when no constant matches, null included, since equals(null) is false; the
		// message quotes the rejected text.
		throw new ClassNotFoundException( "Invalid TravelStatus: '" + name + "'" );
	}
}

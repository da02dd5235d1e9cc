/*
 * Display unit for capacities; each constant carries a name that getName and toString both return,
 * e.g. HOURS gives "Hours".
 */
package de.norvovex.pmkernel;

/**
 * Unit in which capacities are shown.
 */
public enum CapacityDisplayMode {

	PERCENT( "Percent" ),
	HOURS( "Hours" ),
	PERSON_DAYS( "PersonDays" );

	private final String name;

	private CapacityDisplayMode( String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}

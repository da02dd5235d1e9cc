/*
 * Lists the two activity states a project can have; each constant carries a display text that
 * getName and toString both return, so ACTIVE prints as "Active".
 */
package de.norvovex.pmkernel;

/**
 * Activity state of a project (Active field).
 */
public enum ProjectActivity {

	ACTIVE( "Active" ),
	PASSIVE( "Passive" );

	private final String name;

	private ProjectActivity( String name ) {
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

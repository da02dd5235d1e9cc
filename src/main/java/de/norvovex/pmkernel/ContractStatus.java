/*
 * Contract status; each constant holds its stored text, which getName and toString return, e.g.
 * OPEN gives "Open".
 */
package de.norvovex.pmkernel;

/**
 * Status of a contract (ContractStatus field).
 */
public enum ContractStatus {

	OPEN( "Open" ),
	CLOSED( "Closed" );

	private final String name;

	private ContractStatus( String name ) {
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

/*
 * Ties each line status to its stored text, which both getName and toString return; unlike the
 * travel enums it offers no forName lookup.
 */
package de.norvovex.pmkernel2.constants;

/**
 * Status of a foreign invoice line (ForeignInvoiceStatus field).
 */
public enum ForeignInvoiceStatus {

	OPEN( "Open" ),
	INCLUDED( "Included" );

	private final String name;

	private ForeignInvoiceStatus( String name ) {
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

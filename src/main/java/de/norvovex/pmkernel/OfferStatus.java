/*
 * Offer status; each constant holds its stored text, which getName and toString return, e.g.
 * ORDERED gives "Ordered".
 */
package de.norvovex.pmkernel;

/**
 * Status of an offer (OfferStatus field).
 */
public enum OfferStatus {

	OPEN( "Open" ),
	ORDERED( "Ordered" ),
	LOST( "Lost" ),
	CANCELLED( "Cancelled" );

	private final String name;

	private OfferStatus( String name ) {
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

/*
 * Export status of a position; each constant holds its stored text, which getName and toString
 * return, e.g. NOT_INCLUDED gives "NotIncluded".
 */
package de.norvovex.pmkernel;

/**
 * Export status of an item sheet position (Status field).
 */
public enum ExportedDocumentStatus {

	NOT_INCLUDED( "NotIncluded" ),
	INCLUDED( "Included" ),
	CANCELLED( "Cancelled" );

	private final String name;

	private ExportedDocumentStatus( String name ) {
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

/*
 * Ties each check state to the text stored in DocumentChecked; getName and toString both return
 * that text, so string concatenation writes the stored form.
 */
package de.norvovex.pmkernel2.constants;

/**
 * Check state of a document (DocumentChecked field).
 */
public enum DocumentStatus {

	UNCHECKED( "Unchecked" ),
	CHECKED( "Checked" );

	private final String name;

	private DocumentStatus( String name ) {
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

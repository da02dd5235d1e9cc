/*
 * Invoice status; each constant holds its stored text, which getName and toString return, e.g.
 * DELIVERY_NOTE gives "DeliveryNote".
 */
package de.norvovex.pmkernel;

/**
 * Status of an invoice (InvoiceStatus / CreditStatus fields); toString gives the stored text.
 */
public enum InvoiceStatus {

	NO_INVOICE( "NoInvoice" ),
	DELIVERY_NOTE( "DeliveryNote" ),
	BILLED( "Billed" ),
	CANCELLED( "Cancelled" );

	private final String name;

	private InvoiceStatus( String name ) {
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

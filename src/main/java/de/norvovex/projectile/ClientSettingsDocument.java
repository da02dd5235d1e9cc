/*
 * Wraps a ClientSettings document and reads its link to the value added tax for closing invoices,
 * turning a missing or null field into null.
 */
package de.norvovex.projectile;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * The settings of a client: the ClientSettings document.
 */
public class ClientSettingsDocument {

	private final Document document;

	public ClientSettingsDocument( Document document ) {
		this.document = document;
	}

	/**
	 * The value added tax of closing invoices (field VATForClosingInvoice), or null.
	 */
	public DocumentLink getVATForClosingInvoice() {
		// Both checks are needed because a field can exist in the document and still hold a null
		// value.
		if ( !document.hasValue( "VATForClosingInvoice" ) || document.getValue( "VATForClosingInvoice" ).isNull() )
			return null;
		return document.documentLinkValue( "VATForClosingInvoice" );
	}
}

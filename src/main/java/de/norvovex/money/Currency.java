/*
 * A thin wrapper that reads a currency's key, print sign and precision from its document, with
 * defaults where the document leaves them empty. Equality and hashing go through the document
 * link. Wrappers built separately over the same document therefore act as one key in maps and
 * sets.
 */
package de.norvovex.money;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * A currency, over a Currency document (key Currency, e.g. "EUR"; PrintConstant, the sign printed
 * with amounts; Precision, the number of decimals). Two currencies are equal when they are the
 * same document.
 */
public class Currency {

	/**
	 * Every getter reads this document; nothing is cached here.
	 */
	private final Document document;

	public Currency( Document document ) {
		this.document = document;
	}

	/**
	 * The currency key, e.g. "EUR".
	 */
	public String getName() {
		return document.stringValue( "Currency" );
	}

	/**
	 * The sign printed with amounts; the currency key when none is set.
	 */
	public String getPrintConstant() {
		if ( document.hasValue( "PrintConstant" ) && !document.getValue( "PrintConstant" ).isNull() )
			return document.stringValue( "PrintConstant" );
		// The key takes the sign's place, so a currency EUR without a sign prints as EUR.
		return getName();
	}

	/**
	 * Number of decimals of amounts; 2 when none is set.
	 */
	public int getPrecision() {
		if ( document.hasValue( "Precision" ) && !document.getValue( "Precision" ).isNull() )
			return document.intValue( "Precision" );
		// A currency with an empty Precision is treated as having 2 decimals.
		return 2;
	}

	public DocumentLink createLink() {
		return document.createDocumentLink();
	}

	@Override
	public boolean equals( Object obj ) {
		// Compared by document link, so two Currency objects over the same document are equal.
		return ( obj instanceof Currency ) && createLink().equals( ( (Currency) obj ).createLink() );
	}

	@Override
	public int hashCode() {
		// Derived from the same link as equals, so equal currencies have the same hash.
		return createLink().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}

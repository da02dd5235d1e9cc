/*
 * Gives typed read access to a Config document. Each getter asks isSet whether the field exists
 * and is not null, and otherwise returns null, except getPaymentPeriod, which falls back to 0.
 * hasValue and booleanValue pass straight to the document, for flags that have no getter of their
 * own.
 */
package de.norvovex.projectile;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * The system configuration: the Config document (Filiale, Country, Language, Currency link,
 * SecondaryCurrency link, PaymentPeriod in days, and flags read by name).
 */
public class ConfigDocument {

	private final Document document;

	public ConfigDocument( Document document ) {
		this.document = document;
	}

	/**
	 * True only when the field exists and holds a non-null value. The getters test this before
	 * reading, so they never read an absent field.
	 */
	private boolean isSet( String field ) {
		return document.hasValue( field ) && !document.getValue( field ).isNull();
	}

	public boolean hasValue( String field ) {
		return document.hasValue( field );
	}

	public boolean booleanValue( String field ) {
		// Unlike the getters, this reads the field without the isSet check.
		return document.booleanValue( field );
	}

	/**
	 * The default branch, or null.
	 */
	public String getFiliale() {
		return isSet( "Filiale" ) ? document.stringValue( "Filiale" ) : null;
	}

	public String getCountry() {
		return isSet( "Country" ) ? document.stringValue( "Country" ) : null;
	}

	public String getLanguage() {
		return isSet( "Language" ) ? document.stringValue( "Language" ) : null;
	}

	/**
	 * Link to the default currency, or null.
	 */
	public DocumentLink getCurrency() {
		return isSet( "Currency" ) ? document.documentLinkValue( "Currency" ) : null;
	}

	/**
	 * Link to the secondary currency, or null.
	 */
	public DocumentLink getSecondaryCurrency() {
		return isSet( "SecondaryCurrency" ) ? document.documentLinkValue( "SecondaryCurrency" ) : null;
	}

	/**
	 * Days until an invoice is due; 0 when none is set.
	 */
	public Integer getPaymentPeriod() {
		// An unset period gives 0, not null, so callers cannot tell an unset period from one of
		// zero days.
		return Integer.valueOf( isSet( "PaymentPeriod" ) ? document.intValue( "PaymentPeriod" ) : 0 );
	}
}

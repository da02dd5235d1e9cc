/*
 * Turns a project's customer and contact, and an invoice's own fields, into maps of placeholder
 * text for a printed invoice. Every lookup goes through follow and text. follow resolves a link
 * field to its document or null, and text turns a field into its string or an empty string. So a
 * missing customer, contact or value gives empty text rather than an exception. The maps keep the
 * order in which the placeholders were put.
 */
package de.norvovex.views.invoice;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills the address and info placeholders of a printed invoice. The address comes from the
 * project's Customer (Name, Street, PostalCode, City, Country) and Contact (Title, FirstName,
 * Name).
 */
public class PrintInvoice_Address {

	/**
	 * The placeholders Firma, Ansprechpartner, Strasse, PLZ, Ort, Land and Adresse (all lines of
	 * the address in one block, RTF line breaks, in the given RTF font size in half points).
	 * Without withCountry the country is left out. Missing values print empty.
	 */
	public static Map writeAddress( Document invoice, Project project, Application application, byte fontSize,
		boolean withCountry ) {
		Document customer = follow( application, project.getDocument(), "Customer" );
		Document contact = follow( application, project.getDocument(), "Contact" );
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put( "Firma", text( customer, "Name" ) );
		// Joining with spaces and then collapsing runs of spaces leaves no gaps for empty parts.
		// Title empty, FirstName "A" and Name "B" give " A B", trimmed to "A B". FirstName empty
		// gives "T  B", collapsed to "T B".
		String contactName = ( text( contact, "Title" ) + " " + text( contact, "FirstName" ) + " " + text( contact, "Name" ) )
			.trim().replaceAll( " +", " " );
		fields.put( "Ansprechpartner", contactName );
		fields.put( "Strasse", text( customer, "Street" ) );
		fields.put( "PLZ", text( customer, "PostalCode" ) );
		fields.put( "Ort", text( customer, "City" ) );
		fields.put( "Land", withCountry ? text( customer, "Country" ) : "" );
		StringBuilder block = new StringBuilder();
		// Postal code and city share one line, and trimming drops the space when one of them is
		// empty. A line that ends up empty is skipped below.
		String[] lines = { fields.get( "Firma" ), contactName, fields.get( "Strasse" ),
			( fields.get( "PLZ" ) + " " + fields.get( "Ort" ) ).trim(), fields.get( "Land" ) };
		for ( String line : lines ) {
			if ( line.length() == 0 )
				continue;
			// The separator goes only between lines, never before the first or after the last.
			// Firma "F", no contact, street "S", no postal code or city and no country give
			// "F\line S".
			if ( block.length() > 0 )
				block.append( "\\line " );
			block.append( line );
		}
		// With fontSize 20 and that block the value is "{\fs20 F\line S}"; the byte is appended as
		// its decimal number.
		fields.put( "Adresse", "{\\fs" + fontSize + " " + block + "}" );
		return fields;
	}

	/**
	 * The info line of the invoice: Betreff (its Description) and Bearbeiter (the Name of its
	 * Employee); missing values print empty.
	 */
	public static Map writeInfoLine( Document invoice ) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put( "Betreff", text( invoice, "Description" ) );
		fields.put( "Bearbeiter", text( follow( invoice.getApplication(), invoice, "Employee" ), "Name" ) );
		return fields;
	}

	private static Document follow( Application application, Document document, String field ) {
		// Checking presence and null first keeps followLink from being called on an empty link
		// field.
		if ( document == null || !document.hasValue( field ) || document.getValue( field ).isNull() )
			return null;
		try {
			return document.followLink( field, false );
		} catch ( DatastoreException e ) {
			application.log( e );
		} catch ( AccessException e ) {
		}
		// Reached after either caught exception, so a link that cannot be followed reads like a
		// missing document. Only the datastore error is logged.
		return null;
	}

	private static String text( Document document, String field ) {
		if ( document == null || !document.hasValue( field ) || document.getValue( field ).isNull() )
			return "";
		return document.stringValue( field );
	}
}

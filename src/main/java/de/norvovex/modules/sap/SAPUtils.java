/*
 * Writes changes of employee time accounts as semicolon-separated lines into a CSV file that grows
 * with every call. exportEmployeeTAC loads the employee and formats each field through text. It
 * then resolves and creates the export folder, appends the line and records the file in the
 * application transcript.
 */
package de.norvovex.modules.sap;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The interface to SAP: changes are appended as lines to export files in the export folder
 * (system property SAPExportPath, else the folder sap in the temporary directory), which SAP
 * imports.
 */
public class SAPUtils {

	/**
	 * Appends a change of an employee's time account to EmployeeTimeAccountChange.csv:
	 * action (insert, delete); id; employee's personal number (else the employee's key);
	 * booking date; hours (Amount); description.
	 */
	public static void exportEmployeeTAC( Document change, String action ) throws IOException {
		Application application = change.getApplication();
		Document employee = null;
		try {
			employee = change.followLink( "Employee", false );
		}
		catch ( Exception ex ) {
			// An employee that cannot be loaded is logged, and the line is still written with an
			// empty personal number.
			application.log( ex );
		}
		// Stays empty when the Employee link leads to no document.
		String personalNumber = "";
		if ( employee != null ) {
			personalNumber = employee.hasValue( "PersonalNumber" ) && !employee.getValue( "PersonalNumber" ).isNull()
				? employee.stringValue( "PersonalNumber" ) : employee.getId();
		}
		// Six fields in a fixed order; a change with id 12 could give insert;12;P100;booking
		// date;8.0;text.
		StringBuilder line = new StringBuilder( action ).append( ';' ).append( change.getId() ).append( ';' )
			.append( personalNumber ).append( ';' )
			.append( text( change, "BookingDate" ) ).append( ';' )
			.append( text( change, "Amount" ) ).append( ';' )
			.append( text( change, "Description" ) ).append( '\n' );
		File file = new File( exportFolder( application ), "EmployeeTimeAccountChange.csv" );
		// Append mode: each call adds one line after what earlier calls wrote.
		Writer writer = new FileWriter( file, true );
		try {
			writer.write( line.toString() );
		}
		finally {
			writer.close();
		}
		application.transcript( "file", file.getPath() );
	}

	private static String text( Document document, String field ) {
		// Missing or empty fields become empty strings, which keeps all six fields in place.
		if ( !document.hasValue( field ) || document.getValue( field ).isNull() ) {
			return "";
		}
		// Semicolons and newlines in a value would split the field or the line, so a;b is written
		// as a,b.
		return document.getValue( field ).toString().replace( ';', ',' ).replace( '\n', ' ' );
	}

	private static File exportFolder( Application application ) throws IOException {
		String path = application.getSystemProperty( "SAPExportPath" ).stringValue();
		// An empty or null path falls back to the folder sap under java.io.tmpdir.
		File folder = path == null || path.length() == 0
			? new File( System.getProperty( "java.io.tmpdir" ), "sap" )
			: new File( path );
		// A folder that cannot be created ends the call with an IOException before anything is
		// written.
		if ( !folder.isDirectory() && !folder.mkdirs() ) {
			throw new IOException( "Cannot create the export folder " + folder );
		}
		return folder;
	}
}

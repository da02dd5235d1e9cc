/*
 * Stateless helpers: parseTimes turns the Times text into WorkingTimeBit objects, and parseNotes
 * joins Note with the further note and splits it into lines, so that note i belongs to booking i.
 */
package de.norvovex.entity.entities;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

import java.util.ArrayList;
import java.util.List;

/**
 * The text formats of a WorkingTimes document. Times holds the bookings separated by ';', each
 * "H:MM-H:MM" (e.g. "8:00-12:00;12:30-17:00"), optionally followed by '>' and the index of the
 * booking still running. Note holds one note per booking, separated by line breaks; a note too
 * long for the field continues in the document FurtherNote links to (its field Text).
 */
public class WorkingTimes {

	/**
	 * The bookings of the Times text; an empty list for null or empty text. Parts that are not
	 * "H:MM-H:MM" are left out.
	 */
	public static List<WorkingTimeBit> parseTimes( String times ) {
		List<WorkingTimeBit> result = new ArrayList<WorkingTimeBit>();
		if ( times == null )
			return result;
		// Everything from '>' on is cut off, so the index of the running booking is never
		// returned, e.g. "8:00-12:00;12:30-17:00>1" yields two bits.
		int running = times.indexOf( '>' );
		String bookings = running >= 0 ? times.substring( 0, running ) : times;
		// Empty text splits into one empty part, which has no dash, so the result is empty.
		for ( String booking : bookings.split( ";" ) ) {
			// Only the first dash splits, so an extra dash ends up in the end time and makes it
			// fail to parse.
			int dash = booking.indexOf( '-' );
			if ( dash < 0 )
				continue;
			Double start = parseTime( booking.substring( 0, dash ) );
			Double end = parseTime( booking.substring( dash + 1 ) );
			if ( start != null && end != null )
				result.add( new WorkingTimeBit( start.doubleValue(), end.doubleValue() ) );
		}
		return result;
	}

	/**
	 * "H:MM" as hours of the day, or null.
	 */
	private static Double parseTime( String text ) {
		String time = text.trim();
		int colon = time.indexOf( ':' );
		try {
			if ( colon < 0 )
				return Double.valueOf( Integer.parseInt( time ) );
			int hours = Integer.parseInt( time.substring( 0, colon ) );
			int minutes = Integer.parseInt( time.substring( colon + 1 ) );
			// "8:30" gives 8 + 30/60 = 8.5; minutes are not range-checked, so "8:90" gives 9.5.
			return Double.valueOf( hours + minutes / 60.0 );
		} catch( NumberFormatException ex ) {
			return null;
		}
	}

	/**
	 * The notes, one per booking: the Note text continued by the Text of the further note
	 * document, split at line breaks. A further note that cannot be loaded is logged and left out.
	 */
	public static List<String> parseNotes( String note, DocumentLink furtherNote, Application application ) {
		StringBuilder text = new StringBuilder();
		if ( note != null )
			text.append( note );
		if ( furtherNote != null ) {
			try {
				Document further = application.getDocument( furtherNote );
				if ( further != null && further.hasValue( "Text" ) && !further.getValue( "Text" ).isNull() )
					text.append( further.stringValue( "Text" ) );
			} catch( Exception ex ) {
				application.log( ex );
			}
		}
		List<String> result = new ArrayList<String>();
		if ( text.length() == 0 )
			return result;
		// The limit -1 keeps trailing empty lines, so empty notes keep their place.
		for ( String line : text.toString().split( "\n", -1 ) )
			result.add( line );
		return result;
	}
}

/*
 * Compares a period's begin and end with an enclosing range. When either side lies outside the
 * range, it records one warning on a document validity. The validity is built only when needed, so
 * callers can pass null until something is found.
 */
package de.norvovex.resolve;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

/**
 * Finds periods that leave the period they must lie in (e.g. a milestone outside its project).
 */
public class PeriodOutOfRange {

	/**
	 * Adds a warning to the validity when begin lies before rangeBegin or end after rangeEnd
	 * (days compared; a missing bound is not checked). Creates the validity when it is null and a
	 * warning is needed, and returns it.
	 */
	public static DocumentValidity check( Document document, DocumentValidity validity, DateTime begin, DateTime end,
		DateTime rangeBegin, DateTime rangeEnd ) {

		// Each side is checked only when both of its dates are set. A null or null-valued date
		// turns off that side's check and leaves the other side's check in place.
		boolean beforeRange = isSet( begin ) && isSet( rangeBegin ) && day( begin ).compare( day( rangeBegin ) ) < 0;
		boolean afterRange = isSet( end ) && isSet( rangeEnd ) && day( end ).compare( day( rangeEnd ) ) > 0;
		// With nothing outside the range, the validity comes back as it was passed in, which may
		// still be null.
		if ( !beforeRange && !afterRange )
			return validity;

		if ( validity == null )
			validity = new DocumentValidity( document, DocumentValidity.VALID, null );
		// A period that lies outside on both sides still gets a single warning. Unset dates appear
		// as empty strings in the message.
		validity.invalidateDocument( DocumentValidity.WARNING, new LocalizedString( "Validity",
			"The period $0 - $1 lies outside of $2 - $3",
			isSet( begin ) ? begin.getDateString() : "", isSet( end ) ? end.getDateString() : "",
			isSet( rangeBegin ) ? rangeBegin.getDateString() : "", isSet( rangeEnd ) ? rangeEnd.getDateString() : "" ) );
		return validity;
	}

	private static boolean isSet( DateTime date ) {
		return date != null && !date.isNull();
	}

	private static DateTime day( DateTime date ) {
		DateTime day = new DateTime( date );
		day.setMidnight( false );
		return day;
	}
}

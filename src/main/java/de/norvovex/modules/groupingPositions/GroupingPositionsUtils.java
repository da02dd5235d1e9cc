/*
 * Converts hours into a grouping position's unit and refreshes the AmountExternal sums of the
 * groups an offer line belongs to. updateGroupingDocs loads each linked group and each of that
 * group's lines. It then sums the lines, using the changed line in place of its stored copy.
 */
package de.norvovex.modules.groupingPositions;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Grouping positions of offers: an OfferGroupingPosition (and an OfferBlock) gathers offer lines
 * (its collection OfferLines, each line linking back) and shows their sums.
 */
public class GroupingPositionsUtils {

	/** Hours of a person day (Pt). */
	public static final double HOURS_PER_DAY = 8.0;

	/**
	 * The hours in the grouping position's unit, rounded to the precision: person days (Pt) when
	 * its PositionUnit is "Days", else hours.
	 */
	public static double convertToPt( Document groupingPosition, double hours, int precision ) {
		double value = hours;
		if ( groupingPosition.hasValue( "PositionUnit" )
			&& "Days".equals( groupingPosition.stringValue( "PositionUnit" ) ) ) {
			value = hours / HOURS_PER_DAY;
		}
		// Example: 20 hours in Days at precision 2 give 2.5; new BigDecimal takes the exact
		// double, so 0.125 rounds HALF_UP to 0.13.
		return new BigDecimal( value ).setScale( precision, RoundingMode.HALF_UP ).doubleValue();
	}

	/**
	 * After a line changed: the grouping position and the block the line links to get the sum of
	 * AmountExternal over their lines (the changed line with its own amount) and are saved.
	 */
	public static void updateGroupingDocs( Document offerLine ) throws Exception {
		Application application = offerLine.getApplication();
		for ( String field : new String[] { "OfferGroupingPosition", "OfferBlock" } ) {
			if ( !offerLine.hasValue( field ) || offerLine.getValue( field ).isNull() ) {
				continue;
			}
			Document group = application.load( offerLine.documentLinkValue( field ) );
			// Groups that lack OfferLines or AmountExternal are neither summed nor saved.
			if ( !group.hasValue( "OfferLines" ) || !group.hasValue( "AmountExternal" ) ) {
				continue;
			}
			double sum = 0.0;
			for ( Value link : group.collectionValue( "OfferLines" ) ) {
				DocumentLink lineLink = link.documentLinkValue();
				if ( lineLink == null ) {
					continue;
				}
				Document line = application.load( lineLink );
				// equalKeys swaps in the unsaved line: stored amounts 100 and 200, with the second
				// changed to 250, give 350. A line not yet listed in OfferLines is not counted.
				Document counted = line.equalKeys( offerLine ) ? offerLine : line;
				if ( !counted.getValue( "AmountExternal" ).isNull() ) {
					sum += counted.doubleValue( "AmountExternal" );
				}
			}
			group.setValue( "AmountExternal", sum );
			group.save( true );
		}
	}
}

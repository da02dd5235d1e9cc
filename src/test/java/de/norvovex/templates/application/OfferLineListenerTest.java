/*
 * Checks the offer line listeners. Changed hours seed the other hours and update the grouping
 * position. The unit and the VA come from the offer, block or grouping position, and the cost sums
 * are computed on insert. Trade discount and amount derive each other, and a surcharge position is
 * kept beside the job lines. Results are read from the stored lines, positions and offers after
 * each save.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/** Offer lines: hours, grouping positions, fixed price, VA and the cost sums. */
class OfferLineListenerTest {

	/** Changed hours seed the normal and minimum hours, and the grouping position shows its lines' hours in its unit (days). */
	@Test
	void changedHoursUpdateTheGroupingPosition() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// A change of Hours is what copies them into HoursNormal and HoursMinimum.
		launcher.step( "change OfferLine:TOL1 Hours=12" );
		launcher.step( "save" );
		Document position = doc( app, "OfferGroupingPosition:TGP1" );
		// The position shows the hours of all its lines in days, so these values also count the
		// other lines of TGP1.
		assertEquals( 3.5, position.doubleValue( "HoursManual" ), 1e-9 );
		assertEquals( 2400, position.doubleValue( "AmountExternal" ), 1e-9 );
		Document line = doc( app, "OfferLine:TOL1" );
		assertEquals( 12, line.doubleValue( "HoursNormal" ), 1e-9 );
		assertEquals( 12, line.doubleValue( "HoursMinimum" ), 1e-9 );
	}

	/** A line without grouping position takes changed hours too (the change once failed on the empty link). */
	@Test
	void changedHoursOfALineWithoutGroupingPosition() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// TOL3 has no grouping position, so the listener must cope with the empty link.
		launcher.step( "change OfferLine:TOL3 Hours=6" );
		launcher.step( "save" );
		assertEquals( 6, doc( app, "OfferLine:TOL3" ).doubleValue( "HoursNormal" ), 1e-9 );
	}

	/** The offer of a fixed-price project makes the line a fixed price; the block or grouping position gives its VA. */
	@Test
	void offerAndGroupingGiveUnitAndVa() throws Exception {
		Application app = start( """
			doc OfferHeader
			  Offer = TO2
			  Project = Project:TP2
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create OfferLine" );
		launcher.step( "field OfferLine=TOL7" );
		// TO2 was added to the fixed-price project TP2, so the line becomes a fixed price.
		launcher.step( "change Offer=OfferHeader:TO2" );
		// The block gives VA-9 while the line has no grouping position.
		launcher.step( "change OfferBlock=OfferBlock:TBL1" );
		launcher.step( "save" );
		Document line = doc( app, "OfferLine:TOL7" );
		assertEquals( "Fixed price", line.stringValue( "PositionUnit" ) );
		assertEquals( "VA-9", line.stringValue( "VA" ) );
		// Once a grouping position is set, its VA-7 replaces the block's VA.
		launcher.step( "change OfferLine:TOL7 OfferGroupingPosition=OfferGroupingPosition:TGP1" );
		launcher.step( "save" );
		assertEquals( "VA-7", doc( app, "OfferLine:TOL7" ).stringValue( "VA" ) );
	}

	/** On insert the cost sums are One x Hours x (1 + Sur/100) and the original amount is kept. */
	@Test
	void insertComputesTheCostSums() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create OfferLine" );
		launcher.step( "field OfferLine=TOL9" );
		launcher.step( "change Offer=OfferHeader:TO1" );
		launcher.step( "field Hours=2" );
		launcher.step( "field AmountExternal=200" );
		launcher.step( "field CostOnceHWOne=100" );
		launcher.step( "field CostOnceHWSur=10" );
		launcher.step( "save" );
		Document line = doc( app, "OfferLine:TOL9" );
		// The sum is 100 x 2 x (1 + 10/100) = 220.
		assertEquals( 220, line.doubleValue( "CostOnceHWSum" ), 1e-6 );
		// On insert, the AmountExternal of 200 is copied as the original amount.
		assertEquals( 200, line.doubleValue( "AmountExternalOriginal" ), 1e-9 );
	}

	/** A discount lowers the amount from the original one; a changed amount gives the discount back. */
	@Test
	void tradeDiscountAndAmountFollowEachOther() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change OfferLine:TOL3 TradeDiscount=10" );
		launcher.step( "save" );
		// TOL3's original amount is 400, so a 10 percent discount gives 360.
		assertEquals( 360, doc( app, "OfferLine:TOL3" ).doubleValue( "AmountExternal" ), 1e-9 );
		launcher.step( "change OfferLine:TOL3 AmountExternal=300" );
		launcher.step( "save" );
		Document line = doc( app, "OfferLine:TOL3" );
		// Typing 300 gives back (400 - 300) / 400, that is 25 percent, and the original stays at
		// 400.
		assertEquals( 25, line.doubleValue( "TradeDiscount" ), 1e-9 );
		assertEquals( 400, line.doubleValue( "AmountExternalOriginal" ), 1e-9 );
	}

	/** With a surcharge on work the offer gets a surcharge position over its job lines; it goes with the last job line (it once stayed away on an update). */
	@Test
	void surchargePositionFollowsTheJobLines() throws Exception {
		// The data sets up a project with a 10 percent surcharge on work and an offer on it, so
		// job lines on that offer draw a surcharge position.
		Application app = start( """
			template Project
			  SurchargeForWorkCost FLOAT
			doc Project
			  Project = TP9
			  SurchargeForWorkCost = 10
			doc OfferHeader
			  Offer = TO9
			  Project = Project:TP9
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create OfferLine" );
		launcher.step( "field OfferLine=TOL8" );
		launcher.step( "change Offer=OfferHeader:TO9" );
		// A Job source makes this line a job line.
		launcher.step( "field Source=Job:KJ1" );
		launcher.step( "save" );
		// The surcharge position must also be kept in step on this update.
		launcher.step( "change OfferLine:TOL8 AmountExternal=300" );
		launcher.step( "save" );
		Document offer = doc( app, "OfferHeader:TO9" );
		// the job line and the surcharge position
		assertEquals( 2, offer.collectionValue( "OfferLines" ).size() );
		Document surcharge = app.getDocument( offer.collectionValue( "OfferLines" ).get( 1 ).documentLinkValue() );
		assertEquals( "Project:TP9", surcharge.getValue( "Source" ).toString() );
		// The surcharge is 10 percent of the job line's 300.
		assertEquals( 30, surcharge.doubleValue( "AmountExternal" ), 1e-9 );
		launcher.step( "delete OfferLine:TOL8" );
		// Deleting the last job line takes the surcharge position with it, so the offer is left
		// empty.
		assertEquals( 0, doc( app, "OfferHeader:TO9" ).collectionValue( "OfferLines" ).size() );
	}
}

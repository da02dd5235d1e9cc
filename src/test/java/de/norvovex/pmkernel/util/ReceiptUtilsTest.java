/*
 * Checks two receipt helpers: one keeps a travel receipt's hotel breakfast meal in step with its
 * flag, and one fills the description and tax from a chosen cost. RECEIPTS adds one unlinked meal
 * and a second receipt KR2 of the same travel and day to the kernel example data. With these, the
 * tests can tell a reused meal from a new one by counting Food documents. Each call works on the
 * current receipt and is usually followed by a save before documents are read back.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

class ReceiptUtilsTest {

	/**
	 * The meal has no Receipt link and shares KR2's travel and day, which makes it the candidate
	 * that insertBreakfast takes for KR2.
	 */
	private static final String RECEIPTS = """
		include example/kernel.data
		doc Food
		  Travel = Travel:KT1
		  FoodCost = BreakfastHotel
		  Date = 2026-03-13
		  Amount = 12
		doc Receipt
		  Receipt = KR2
		  Travel = Travel:KT1
		  Date = 2026-03-13
		  AmountTotal = 20
		  BreakfastHotel = true
		""";

	/**
	 * Queries all Food documents; the count shows whether a call created a meal or reused one.
	 */
	private static CollectionDocument meals( Application app ) {
		return app.performQuery( Query.create( false, "Food" ) );
	}

	/** The job: a receipt with hotel breakfast gets a new meal of its travel, or the unlinked meal of that day; clearing the flag unlinks it. */
	@Test
	void keepsTheBreakfastMealInStep() throws Exception {
		Application app = Launcher.start( RECEIPTS );
		Launcher launcher = new Launcher( app );
		launcher.step( "change Receipt:KR1 BreakfastHotel=true" );
		launcher.step( "call de.norvovex.pmkernel.util.ReceiptUtils.insertBreakfast current" );
		launcher.step( "save" );
		Document receipt = app.getDocument( new DocumentLink( "Receipt:KR1" ) );
		Document meal = app.getDocument( receipt.documentLinkValue( "MealBreakfastHotel" ) );
		// One meal from the data plus the one created for KR1 gives two. The new meal takes over
		// the receipt's travel, links back to KR1 and carries the amount 14.5.
		assertEquals( 2, meals( app ).getDocumentCount() );
		assertEquals( "Travel:KT1", meal.documentLinkValue( "Travel" ).toString() );
		assertEquals( "Receipt:KR1", meal.documentLinkValue( "Receipt" ).toString() );
		assertEquals( "12.03.2026", meal.dateValue( "Date" ).getDateString() );
		assertEquals( 14.5, meal.doubleValue( "Amount" ) );

		// the unlinked meal of the 13th is taken, no new one made
		launcher.step( "change Receipt:KR2 BreakfastHotel=true" );
		launcher.step( "call de.norvovex.pmkernel.util.ReceiptUtils.insertBreakfast current" );
		launcher.step( "save" );
		DocumentLink taken = app.getDocument( new DocumentLink( "Receipt:KR2" ) ).documentLinkValue( "MealBreakfastHotel" );
		assertEquals( 2, meals( app ).getDocumentCount() );
		assertEquals( 12.0, app.getDocument( taken ).doubleValue( "Amount" ) );
		assertEquals( "Receipt:KR2", app.getDocument( taken ).documentLinkValue( "Receipt" ).toString() );

		// the linked meal follows the receipt's date
		launcher.step( "field Date=2026-03-14" );
		launcher.step( "call de.norvovex.pmkernel.util.ReceiptUtils.insertBreakfast current" );
		assertEquals( "14.03.2026", app.getDocument( taken ).dateValue( "Date" ).getDateString() );

		// cleared: the meal stays, unlinked, and the receipt is warned
		launcher.step( "change Receipt:KR2 BreakfastHotel=false" );
		launcher.step( "call de.norvovex.pmkernel.util.ReceiptUtils.insertBreakfast current" );
		launcher.step( "save" );
		// After the flag is cleared, both ends of the link are empty and the meal count stays at
		// two, so the meal is kept rather than deleted.
		assertTrue( app.getDocument( new DocumentLink( "Receipt:KR2" ) ).getValue( "MealBreakfastHotel" ).isNull() );
		assertTrue( app.getDocument( taken ).getValue( "Receipt" ).isNull() );
		assertEquals( 2, meals( app ).getDocumentCount() );
	}

	/** The job: a changed cost gives the receipt its key and tax as description and its tax. */
	@Test
	void takesDescriptionAndTaxFromTheCost() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change Receipt:KR1 Cost=Cost:Hotel" );
		launcher.step( "call de.norvovex.pmkernel.util.ReceiptUtils.costChanged current x null" );
		launcher.step( "save" );
		Document receipt = app.getDocument( new DocumentLink( "Receipt:KR1" ) );
		assertEquals( "ValueAddedTax:VAT19", receipt.documentLinkValue( "ValueAddedTax" ).toString() );
		assertEquals( "Hotel VAT19", receipt.stringValue( "Description" ) );
	}
}

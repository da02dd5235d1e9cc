/*
 * Checks the listeners of positions: items and their period totals, and item sheets priced from
 * the item, the project budget or the project currency. It also covers the stock change a deleted
 * sheet leaves, the meals of a travel, the issues of a call and the invoice recipients of a
 * project. Most tests start from the shared test data, and some add template fields or components.
 * Two start from their own data so that a setting or a second currency model applies. Refusals and
 * warnings are read from the transcript, values from the stored documents.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.host.Launcher;

/** Items, item sheets (with and without multi-currency, with the warehouse), meals and issues. */
class PositionListenersTest {

	/** An item's total is its price times the periods it runs; its period may not end before it begins. */
	@Test
	void itemTotalCountsThePeriods() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Saving the unchanged item is enough to compute its total.
		launcher.step( "save Item:TIT1" );
		// The total of 75 is the item's price times the number of periods from its begin to its
		// end.
		assertEquals( 75, doc( app, "Item:TIT1" ).doubleValue( "Total" ), 1e-9 );
		// An end before the begin is refused on save.
		launcher.step( "change Item:TIT1 DateEnd=2025-12-01" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "DateEnd: Dates of begin and end of period in wrong order" ), transcript( app ) );
	}

	/** A new sheet is preset, takes the item's cost and price, and totals price times number. */
	@Test
	void itemSheetIsPricedFromItsItem() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create ItemSheet" );
		launcher.step( "field ItemSheet=TIS2" );
		launcher.step( "change Project=Project:KP1" );
		launcher.step( "change Item=Item:TIT1" );
		launcher.step( "field Number=2" );
		launcher.step( "save" );
		Document sheet = doc( app, "ItemSheet:TIS2" );
		// No step sets the employee or the status, so both are preset on create.
		assertEquals( "Employee:E1", sheet.getValue( "Employee" ).toString() );
		assertEquals( "Not Included", sheet.stringValue( "Status" ) );
		assertEquals( "Cost:Hotel", sheet.getValue( "Cost" ).toString() );
		// The price of 25 comes from the item, and two pieces give the total of 50.
		assertEquals( 25, sheet.doubleValue( "SellingPrice" ), 1e-9 );
		assertEquals( 50, sheet.doubleValue( "AmountTotal" ), 1e-9 );
	}

	/** Without multi-currency a sheet with a net amount field still takes the item's price, unless a price was typed. */
	@Test
	void itemSheetWithANetAmountFieldIsPricedFromItsItem() throws Exception {
		// The sheet has a NetSellingAmount field, but the MultiCurrency component is not started,
		// so sheets are priced the plain way.
		Application app = start( "template ItemSheet\n  NetSellingAmount MONEY\n" );
		Launcher launcher = new Launcher( app );
		// TIS4 is given no price and takes 25 from the item, while TIS5 is typed 30 and keeps it.
		for ( String step : new String[] { "create ItemSheet", "field ItemSheet=TIS4", "change Project=Project:KP1", "change Item=Item:TIT1",
				"field Number=2", "save", "create ItemSheet", "field ItemSheet=TIS5", "change Project=Project:KP1", "change Item=Item:TIT1",
				"field SellingPrice=30", "save" } ) {
			launcher.step( step );
		}
		assertEquals( 50, doc( app, "ItemSheet:TIS4" ).doubleValue( "AmountTotal" ), 1e-9 );
		assertEquals( 30, doc( app, "ItemSheet:TIS5" ).doubleValue( "SellingPrice" ), 1e-9 );
	}

	/** With two project prices and no open view the sheet is saved at the item's price. */
	@Test
	void severalProjectPricesWithoutView() throws Exception {
		// UseProjectItemPrice is on and a second budget TB2 on KP1 covers the same item, so the
		// project has two prices for TIT1.
		Application app = TemplatesData.startWithSettings( "  UseProjectItemPrice = true\n",
			"doc Budget\n  Budget = TB2\n  Project = Project:KP1\n  Item = Item:TIT1\n" );
		Launcher launcher = new Launcher( app );
		for ( String step : new String[] { "create ItemSheet", "field ItemSheet=TIS9", "change Project=Project:KP1", "change Item=Item:TIT1", "save" } ) {
			launcher.step( step );
		}
		// With no view open to offer a choice, the item's own price of 25 is used instead of a
		// project price.
		assertEquals( 25, doc( app, "ItemSheet:TIS9" ).doubleValue( "SellingPrice" ), 1e-9 );
	}

	/** With the setting UseProjectItemPrice a sheet on a project takes the price of the project's budget for its item. */
	@Test
	void itemSheetTakesTheProjectItemPrice() throws Exception {
		Application app = TemplatesData.startWithSettings( "  UseProjectItemPrice = true\n", "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create ItemSheet" );
		launcher.step( "field ItemSheet=TIS2" );
		launcher.step( "field Project=Project:KP1" );
		launcher.step( "field Item=Item:TIT1" );
		launcher.step( "save" );
		// The single budget of KP1 for TIT1 gives 22 instead of the item's 25.
		assertEquals( 22, doc( app, "ItemSheet:TIS2" ).doubleValue( "SellingPrice" ), 1e-9 );
	}

	/** With multi-currency the sheet is sold in its project's currency; a changed net amount gives the price back. */
	@Test
	void itemSheetInTheProjectsCurrency() throws Exception {
		// The added data gives ItemSheet the multi-currency fields and starts the MultiCurrency
		// component.
		Application app = start( """
			template ItemSheet
			  NetSellingAmount MONEY
			  SellingCurrency DOCUMENT_LINK AllowedDocumentType=Currency
			  LocalCurrency DOCUMENT_LINK AllowedDocumentType=Currency
			component de.norvovex.modules.multiCurrency.MultiCurrency
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "create ItemSheet" );
		launcher.step( "field ItemSheet=TIS3" );
		launcher.step( "change Project=Project:TP1" );
		launcher.step( "change Item=Item:TIT1" );
		launcher.step( "field Number=2" );
		launcher.step( "save" );
		Document sheet = doc( app, "ItemSheet:TIS3" );
		// The local currency is taken from TP1, the sheet's project.
		assertEquals( "Currency:USD", sheet.getValue( "LocalCurrency" ).toString() );
		// The price of 25 sold in the project's currency comes out at 27.5, a rate of 1.1.
		assertEquals( 27.5, sheet.doubleValue( "NetSellingAmount" ), 1e-9 );
		launcher.step( "change ItemSheet:TIS3 NetSellingAmount=110" );
		launcher.step( "save" );
		// At the same rate, 110 gives back a price of 100, and with 2 pieces a total of 200.
		assertEquals( 100, doc( app, "ItemSheet:TIS3" ).doubleValue( "SellingPrice" ), 1e-9 );
		assertEquals( 200, doc( app, "ItemSheet:TIS3" ).doubleValue( "AmountTotal" ), 1e-9 );
	}

	/** With the module MultiCurrency2 a sheet's total is also kept in its project's currency, and a foreign invoice line takes its item's price at that rate. */
	@Test
	void secondMultiCurrencyModel() throws Exception {
		// A separate data file sets up the second multi-currency model.
		Application app = Launcher.start( "include example/multiCurrency2.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "change ItemSheet:TIS1 Project=Project:TP1" );
		launcher.step( "save" );
		assertEquals( 55, doc( app, "ItemSheet:TIS1" ).doubleValue( "AmountTotal2" ), 1e-9 );
		launcher.step( "show ForeignInvoiceLine:VFL1" );
		// The set steps edit the shown document without saving it, so AmountInternal is read from
		// the current view's document.
		launcher.step( "set Project=Project:TP1" );
		launcher.step( "set Item=Item:VIT1" );
		assertEquals( 13.75, app.getCurrentView().getDocument().doubleValue( "AmountInternal" ), 1e-9 );
	}

	/** A deleted sheet's change in stock stays, without its link. */
	@Test
	void deletedSheetLeavesItsChangeInStock() throws Exception {
		Application app = start();
		// The sheet is deleted without a save step.
		new Launcher( app ).step( "delete ItemSheet:TIS1" );
		Document change = doc( app, "ChangeInStock:1" );
		// The stock change outlives the sheet with its Source cleared and its Number of 2
		// unchanged.
		assertTrue( change.getValue( "Source" ).isNull() );
		assertEquals( 2, change.doubleValue( "Number" ), 1e-9 );
	}

	/** A meal is reduced by the travel's flat rate; a second breakfast that day and a meal after the travel are refused; a changed meal is recalculated and saves its travel. */
	@Test
	void mealsOfATravel() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Each entry is a meal type and a day, split at the space, and the second breakfast on the
		// same day and the lunch outside the travel are expected to be refused.
		String[] meals = { "Breakfast 2026-03-11", "Breakfast 2026-03-11", "Lunch 2026-03-14" };
		for ( String meal : meals ) {
			launcher.step( "create Food" );
			launcher.step( "field Travel=Travel:TT1" );
			launcher.step( "field FoodCost=" + meal.split( " " )[ 0 ] );
			launcher.step( "field Date=" + meal.split( " " )[ 1 ] );
			launcher.step( "save" );
		}
		// Only the first breakfast was stored, as Food:1.
		Document food = doc( app, "Food:1" );
		// The amount of 5.6 is what is left of the breakfast after the travel's flat rate.
		assertEquals( 5.6, food.doubleValue( "Amount" ), 1e-9 );
		assertEquals( "Employee:E1", food.getValue( "Employee" ).toString() );
		String t = transcript( app );
		assertTrue( t.contains( "FoodCost: The number of meals is limited to one of each type on each day" ), t );
		assertTrue( t.contains( "Date: Meals have to be inside the travel date frame" ), t );
		launcher.step( "change Food:1 FoodCost=Lunch" );
		launcher.step( "save" );
		// As a lunch the meal is recalculated to 11.2, twice the breakfast's amount.
		assertEquals( 11.2, doc( app, "Food:1" ).doubleValue( "Amount" ), 1e-9 );
		// The recalculated meal saves its travel last.
		assertTrue( transcript( app ).endsWith( "saved: Travel TT1" ), transcript( app ) );
	}

	/** Booked time goes into the total, never below 0; the call is closed when all its issues are. */
	@Test
	void issueTimeAndCallState() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// Booking -5 would take the total below 0.
		launcher.step( "change Issue:TIS2 Time=-5" );
		launcher.step( "save" );
		Document issue = doc( app, "Issue:TIS2" );
		assertEquals( 0, issue.doubleValue( "TotalTime" ), 1e-9 );
		// Both the total and the booked Time end at 0.
		assertEquals( 0, issue.doubleValue( "Time" ), 1e-9 );
		// TIS2 is still open, so the call stays open.
		assertEquals( "Open", doc( app, "Call:TCA1" ).stringValue( "State" ) );
		launcher.step( "change Issue:TIS2 State=Closed" );
		launcher.step( "save" );
		// Closing TIS2 closes the call, so TIS2 was its only open issue.
		assertEquals( "Closed", doc( app, "Call:TCA1" ).stringValue( "State" ) );
		launcher.step( "create Issue" );
		launcher.step( "field Issue=TIS3" );
		launcher.step( "field Call=Call:TCA1" );
		launcher.step( "save" );
		// A new issue, which is open, reopens the call.
		assertEquals( "Open", doc( app, "Call:TCA1" ).stringValue( "State" ) );
		launcher.step( "delete Issue:TIS3" );
		// Deleting that issue closes the call again without any save step.
		assertEquals( "Closed", doc( app, "Call:TCA1" ).stringValue( "State" ) );
	}

	/** Invoice recipients share at most 100 percent; the delivery state follows the dates reached. */
	@Test
	void invoiceRecipients() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create InvoiceRecipient" );
		launcher.step( "field InvoiceRecipient=TIR2" );
		launcher.step( "field Project=Project:KP1" );
		launcher.step( "field Customer=Customer:TC2" );
		launcher.step( "field Percentage=40" );
		// A share of 40 would take the recipients of KP1 over 100 percent, so the save is refused
		// and the document stays open.
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "Percentage: The sum of percentages for the recipients of invoices for this project may not exceed 100%" ) );
		// A share of 30 fits, so together the other recipients of KP1 hold more than 60 and at
		// most 70 percent.
		launcher.step( "field Percentage=30" );
		launcher.step( "field Date=2026-03-01" );
		launcher.step( "field DLVSend=2026-03-10" );
		launcher.step( "field DLVBack=2026-03-20" );
		launcher.step( "save" );
		assertEquals( "sent", doc( app, "InvoiceRecipient:TIR2" ).stringValue( "DLV" ) );
	}

	/** An invoiced sheet keeps its total; a sheet is warned of a date before the employee's restriction and of missing or short budgets. */
	@Test
	void itemSheetGuards() throws Exception {
		// The data puts its own settings ahead of the shared configuration and files, so the
		// settings document carries ItemSheetDateRestriction.
		Application app = Launcher.start( """
			template Settings
			  ItemSheetDateRestriction INTEGER
			doc Settings
			  ItemSheetDateRestriction = 1
			""" + TemplatesData.CONFIG + TemplatesData.FILES );
		Launcher launcher = new Launcher( app );
		// CashUp marks TIS1 as invoiced, so the next change to its number is refused.
		launcher.step( "change ItemSheet:TIS1 CashUp=true" );
		launcher.step( "save" );
		launcher.step( "field Number=3" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "AmountTotal: This item sheet has already been invoiced and may not be altered" ), transcript( app ) );
		// E1 gets a restriction date later than the new sheet's date, which raises the date
		// warning.
		launcher.step( "change Employee:E1 TrackingRestriction=2026-03-20" );
		launcher.step( "save" );
		launcher.step( "create ItemSheet" );
		launcher.step( "field ItemSheet=TIS8" );
		launcher.step( "field Project=Project:KP1" );
		launcher.step( "field Item=Item:TIT1" );
		launcher.step( "field Number=5" );
		// The sheet is checked on KP1 and then on TP1 without being saved, and the two checks
		// together leave both budget warnings.
		launcher.step( "call com.infodesire.v20.application.Application.checkValidity current" );
		launcher.step( "field Project=Project:TP1" );
		launcher.step( "call com.infodesire.v20.application.Application.checkValidity current" );
		String t = transcript( app );
		assertTrue( t.contains( "Date: Item sheet date must not occur before restriction date of employee" ), t );
		assertTrue( t.contains( "Item: There are not enough budgets covering this type of item" ), t );
		assertTrue( t.contains( "Item: There are no budgets covering this type of item" ), t );
	}
}

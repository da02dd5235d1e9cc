/*
 * Checks the item sheet view's booking and warehouse actions by pressing buttons through the
 * Launcher. Results are read back from the stored sheet's status fields, the transcript and the
 * written export file. The start helper builds every application from the kernel and views data
 * plus a Datev customization whose export path is a JUnit temporary directory, so each test writes
 * its booking file in isolation. Extra script text can be appended to add modules or documents.
 * Statuses are read from the stored document rather than the view, so they show what was saved.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

/**
 * The item sheet's view: DATEV booking, cancelling and reset, delete, and booking into stock.
 */
class ItemSheetViewTest {

	/**
	 * The customization document sets the account, the counter account and the export path. The
	 * 'more' text is appended verbatim after it, so it must be empty or start a new script line.
	 */
	static Application start( Path datev, String more ) throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/views.data\n"
				+ "doc Customization\n  Customization = Datev\n  Account = 4930\n  CounterAccount = 1200\n  ExportPath = " + datev + "\n" + more );
	}

	/**
	 * Loads the stored document named by a type:key link and returns one of its fields as a
	 * string.
	 */
	static String status( Application app, String link, String field ) throws Exception {
		return app.getDocument( new DocumentLink( link ) ).stringValue( field );
	}

	/** Booked, cancelled (the reverse booking) and reset: the status and the DATEV file. */
	@Test
	void datevBookCancelReset( @TempDir Path datev ) throws Exception {
		Application app = start( datev, "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS1" );
		// Resetting before any booking is refused, because only a cancelled sheet may be reset.
		launcher.step( "press ResetDatevState" );
		assertTrue( app.getTranscript().contains( "warning: Only cancelled documents may be resetted" ) );
		launcher.step( "press BookToDatev" );
		assertEquals( "Included", status( app, "ItemSheet:VIS1", "Status" ) );
		// A second booking of an included sheet is refused with a warning and leaves the status
		// unchanged.
		launcher.step( "press BookToDatev" );
		assertTrue( app.getTranscript().contains( "warning: Included or cancelled documents may not be modified" ) );
		launcher.step( "press CancelToDatev" );
		assertEquals( "Cancelled", status( app, "ItemSheet:VIS1", "Status" ) );
		// Reset returns the sheet to NotIncluded. The cancel just before it is what allows the
		// reset.
		launcher.step( "press ResetDatevState" );
		assertEquals( "NotIncluded", status( app, "ItemSheet:VIS1", "Status" ) );
		// The export file is read as ISO-8859-1 and still holds exactly two records after the
		// reset, so the reset writes no line. The booking and the reverse booking differ only in
		// the second column, S against H. Amount, accounts and sheet key are the same in both.
		List<String> lines = Files.readAllLines( new File( datev.toFile(), "DATEV_Buchungsstapel.csv" ).toPath(), StandardCharsets.ISO_8859_1 );
		assertEquals( List.of( "59,50;S;4930;1200;1003;VIS1;VIS1", "59,50;H;4930;1200;1003;VIS1;VIS1" ), lines );
	}

	/** No amount, no account: nothing booked, the status stays. */
	@Test
	void datevRefusals( @TempDir Path datev ) throws Exception {
		Application app = start( datev, "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS3" );
		launcher.step( "press BookToDatev" );
		// Booking VIS3 stops with the missing-amount error.
		assertTrue( app.getTranscript().contains( "error: Export of receipts without any amount not possible" ) );
		com.infodesire.v20.document.Document config = app.getDocument( new DocumentLink( "Customization:Datev" ) );
		// The account is emptied in the stored customization and saved, so the next booking of
		// VIS1 fails for the missing account and its status stays NotIncluded.
		config.setValue( "Account", "" );
		config.save( true );
		launcher.step( "show ItemSheet:VIS1" );
		launcher.step( "press BookToDatev" );
		assertTrue( app.getTranscript().contains( "error: No DATEV account set for VIS1" ) );
		assertEquals( "NotIncluded", status( app, "ItemSheet:VIS1", "Status" ) );
	}

	/** Mended: an empty Status counts as not included, so the sheet can be booked but not cancelled. */
	@Test
	void emptyStatusIsNotIncluded( @TempDir Path datev ) throws Exception {
		Application app = start( datev, "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS2" );
		// VIS2 has an empty Status. Cancelling it is refused as not Included, and the field stays
		// null instead of being set.
		launcher.step( "press CancelToDatev" );
		assertTrue( app.getTranscript().contains( "warning: Only Included documents may be cancelled" ) );
		assertTrue( app.getDocument( new DocumentLink( "ItemSheet:VIS2" ) ).getValue( "Status" ).isNull() );
		// The same empty Status is accepted as not included, so the booking goes through.
		launcher.step( "press BookToDatev" );
		assertEquals( "Included", status( app, "ItemSheet:VIS2", "Status" ) );
	}

	/** Delete asks first; an included sheet is not deleted. */
	@Test
	void deleteAfterQuestion( @TempDir Path datev ) throws Exception {
		Application app = start( datev, "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS1" );
		// Deleting asks a question first. Yes confirms it, and the transcript records the
		// deletion.
		launcher.step( "press DeleteDocument" );
		launcher.step( "press Yes" );
		assertTrue( app.getTranscript().contains( "deleted: ItemSheet VIS1" ) );
		launcher.step( "show ItemSheet:VIS2" );
		// VIS2 is booked first so that the following delete meets an included sheet and is
		// refused.
		launcher.step( "press BookToDatev" );
		launcher.step( "press DeleteDocument" );
		assertTrue( app.getTranscript().contains( "warning: Included documents may not be deleted" ) );
	}

	/** Mended: without the warehouse module the sheet is included, then cancelled, each once. */
	@Test
	void warehouseWithoutModule( @TempDir Path datev ) throws Exception {
		Application app = start( datev, "" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS3" );
		// Cancelling before including is refused with an info line.
		launcher.step( "press CancelToWarehouse" );
		assertTrue( app.getTranscript().contains( "info: Item sheet has to be included first" ) );
		// Without the module, the press only sets WarehouseStatus to included, and a second press
		// is refused.
		launcher.step( "press BookFromWarehouse" );
		assertEquals( "included", status( app, "ItemSheet:VIS3", "WarehouseStatus" ) );
		launcher.step( "press BookFromWarehouse" );
		assertTrue( app.getTranscript().contains( "info: Item sheet has already been included" ) );
		launcher.step( "press CancelToWarehouse" );
		assertEquals( "cancelled", status( app, "ItemSheet:VIS3", "WarehouseStatus" ) );
	}

	/** With the module: a change in stock per direction, then the status; a live invoice blocks the cancel. */
	@Test
	void warehouseWithModule( @TempDir Path datev ) throws Exception {
		// Adds the warehouse module and a Billed invoice with one line whose Source is VIS3, so
		// the sheet is referenced by a valid invoice.
		Application app = start( datev, "component de.norvovex.modules.warehouseManagement.WarehouseManagementModule\n"
				+ "doc InvoiceHeader\n  Invoice = VI1\n  InvoiceStatus = Billed\n"
				+ "doc InvoiceLine\n  InvoiceLine = VIL1\n  Invoice = InvoiceHeader:VI1\n  Source = ItemSheet:VIS3\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS3" );
		launcher.step( "press BookFromWarehouse" );
		// With the module, the press asks for a warehouse. Only Create then stores a change in
		// stock and sets the status.
		launcher.step( "set Warehouse=Main" );
		launcher.step( "press Create" );
		assertEquals( "included", status( app, "ItemSheet:VIS3", "WarehouseStatus" ) );
		// The first ChangeInStock document carries the booked number as a double.
		assertEquals( 5.0, app.performQuery( Query.create( false, "ChangeInStock" ) ).getDocument( 0 ).doubleValue( "Number" ) );

		launcher.step( "show ItemSheet:VIS3" );
		launcher.step( "press CancelToWarehouse" );
		// While the invoice is Billed, the cancel is refused and the message names that invoice.
		assertTrue( app.getTranscript().contains( "info: Item cannot be cancelled as long as it is still referenced in valid invoice: VI1" ) );
		com.infodesire.v20.document.Document invoice = app.getDocument( new DocumentLink( "InvoiceHeader:VI1" ) );
		// Once the invoice is set to Cancelled and saved, the same cancel goes through the
		// warehouse dialog.
		invoice.setValue( "InvoiceStatus", "Cancelled" );
		invoice.save( true );
		launcher.step( "press CancelToWarehouse" );
		launcher.step( "press Create" );
		assertEquals( "cancelled", status( app, "ItemSheet:VIS3", "WarehouseStatus" ) );
		// Two changes in stock now exist, one for each direction.
		assertEquals( 2, app.performQuery( Query.create( false, "ChangeInStock" ) ).getDocumentCount() );
	}

	/** Confirming the item takes its cost; the view shows the item's unit at the numbers. */
	@Test
	void itemGivesCostAndUnit() throws Exception {
		// Uses the plain kernel and views start, without the Datev customization.
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS2" );
		// The shown view's document is kept. The set step changes it in place, so the checks below
		// read this same object.
		Document sheet = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		launcher.step( "set Item=Item:VIT1" );
		// Setting Item fills Cost from the item and gives the Number field a Unit property.
		assertEquals( "Cost:VCS1", sheet.getValue( "Cost" ).toString() );
		assertEquals( "piece", sheet.getProperty( "Number", "Unit" ).stringValue() );
	}

	/** In the whole example the item sheet's templates are merged, and the view's unit marking of Number stays. */
	@Test
	void unitAtTheNumberInTheWholeExample() throws Exception {
		// Loads the whole example data, where the sheet's templates are merged.
		Application app = Launcher.start( "include example/example.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ItemSheet:VIS1" );
		// AfterViewCreation runs the view's creation handling again, and Number's unit must
		// survive it. String.valueOf turns a missing property into a failed comparison rather than
		// an exception.
		launcher.step( "press AfterViewCreation" );
		assertEquals( "piece", String.valueOf( app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument().getProperty( "Number", "Unit" ) ) );
	}
}

/*
 * Drives the HOAI module end to end through Launcher steps. Each test boots an application from
 * the example kernel and module data, issues the same commands a script would, and checks the
 * printed text, the saved documents or the shown views. The print-out tests share printOut, which
 * sets the currency, runs the invoice print into a replacer and reads the written file back. The
 * state tests open the state creation view and drive its grid, and the offer test builds its own
 * templates and documents in its start script. Each test starts a fresh application, so saved
 * changes never reach another test.
 */
package de.norvovex.modules.hoai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.host.Launcher;

/**
 * The HOAI module: the invoice print-out, the creation of performance states and the surcharges
 * of a work stage.
 */
class HOAITest {

	/**
	 * JUnit fills this with a new temporary directory for each test; the copied template and every
	 * output file live here.
	 */
	@TempDir
	Path home;

	static Application start() throws Exception {
		// The two data files are included in order, the modules after the kernel; the offer test
		// repeats these two includes before adding its own definitions.
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/** Fills the print-out template for invoice MH1 and returns the written lines. */
	List<String> printOut( Application app ) throws Exception {
		Path template = home.resolve( "invoice.txt" );
		// The template resource is copied into the temporary home first, so the replacer is built
		// on, and prints next to, a file that belongs to this test only.
		Files.copy( Path.of( "src/main/resources/example/HOAIInvoice.txt" ), template );
		Launcher launcher = new Launcher( app );
		// The currency of Config:1 is changed and saved before any print-out, so every amount the
		// tests expect is produced under MEUR.
		launcher.step( "change Config:1 Currency=Currency:MEUR" );
		launcher.step( "save" );
		// The call steps that follow refer to this object as replacer, just as they refer to the
		// application as app.
		launcher.step( "new com.infodesire.v20.util.TemplateReplacer " + template );
		launcher.step( "call de.norvovex.modules.hoai.HOAIPrintOut.invoicePrintOut app replacer InvoiceHeader:MH1" );
		// Printing writes the filled template to out.txt in the home directory, so it has to come
		// after the print-out call has filled the replacer.
		launcher.step( "call com.infodesire.v20.util.TemplateReplacer.print " + home.resolve( "out.txt" ) + " x" );
		// The output is read as ISO-8859-1, and the tests address the returned lines by index,
		// counting from 0.
		return Files.readAllLines( home.resolve( "out.txt" ), StandardCharsets.ISO_8859_1 );
	}

	/** The lines and sums at the invoice's VAT (19 %), the top project's remainder at the top project's VAT (7 %). */
	@Test
	void printOutTaxesTheTopProjectAtItsOwnRate() throws Exception {
		List<String> lines = printOut( start() );
		assertEquals( "Design planning | Design planning 40 % | 40 % | 2,000.00 | 2,000.00", lines.get( 1 ) );
		// The sums use the invoice's 19 %: 2,100.00 × 0.19 = 399.00.
		assertEquals( "Performed 2,100.00, VAT 399.00, billed 2,100.00", lines.get( 2 ) );
		// The top project is taxed at its own 7 %: 10,000.00 × 0.07 = 700.00, giving a total of
		// 10,700.00.
		assertEquals( "Top project 10,000.00, VAT rate 7 %, VAT 700.00, total 10,700.00", lines.get( 3 ) );
		// The remainder is the top project's amount less what was performed, 10,000.00 − 2,100.00
		// = 7,900.00, again at 7 %: 553.00, total 8,453.00. A 19 % rate here would have given
		// 1,501.00.
		assertEquals( "Remaining 7,900.00 + VAT 553.00 = 8,453.00", lines.get( 4 ) );
	}

	/** A scope of service with a surface fee configuration prints its hectares; the billed work stage gets a history document. */
	@Test
	void printOutShowsSurfaceFeesAndKeepsHistory() throws Exception {
		Application app = start();
		// The history checks below rely on the print-out having run on this same application.
		List<String> lines = printOut( app );
		assertEquals( "Hectare | 01.01.2026 | 2.50 | 3,000.00", lines.get( 5 ) );
		assertEquals( "Design planning | Calculation | 5,000.00", lines.get( 6 ) );
		Document line = app.getDocument( new DocumentLink( "InvoiceLine:MHL1" ) );
		// Only the first entry of the line's HistoryDocuments is followed, and it is resolved
		// through its document link.
		Document history = app.getDocument( line.collectionValue( "HistoryDocuments" ).get( 0 ).documentLinkValue() );
		assertEquals( "Design planning", history.stringValue( "ProjectDescription" ) );
		assertEquals( 800.0, history.doubleValue( "FeeSurcharge" ) );
	}

	/** A state below the billed one is refused; a valid one becomes a State of the project with the report date and note, and leaves the grid. */
	@Test
	void createsValidStatesOnly() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		// The starter is created and its view shown; the following set and press steps act on that
		// view's fields and buttons.
		launcher.step( "new de.norvovex.modules.hoai.StateCreationViewStarter app" );
		launcher.step( "show" );
		launcher.step( "set Projects=Project:MPW" );
		// Choosing MPW and confirming fills the grid with a row for the project, which the steps
		// reach as States/0.
		launcher.step( "press Confirm" );
		launcher.step( "set States/0/State=30" );
		launcher.step( "press Apply" );
		// The whole transcript is joined into the failure message, so a failing run shows every
		// logged line.
		assertTrue( app.getTranscript().contains( "log: ERROR: The performance level is lower than the highest billed performance level\n" ), String.join( "\n", app.getTranscript() ) );
		// 120 is applied as well, but the query below finds only two States, the one from the data
		// and the new 55, so this value created no State either.
		launcher.step( "set States/0/State=120" );
		launcher.step( "press Apply" );
		launcher.step( "set States/0/State=55" );
		launcher.step( "set States/0/Note=Drawings done" );
		launcher.step( "press Apply" );
		// The query selects every State whose Project link is MPW.
		Query query = Query.create( false, "State" );
		query.add( Query.exp( "Project", "=", new Value( new DocumentLink( "Project:MPW" ) ) ) );
		CollectionDocument states = app.performQuery( query );
		assertEquals( 2, states.getDocumentCount() );
		// With two States found, index 1 is taken as the newly created one.
		Document created = states.getDocument( 1 );
		assertEquals( 55.0, created.doubleValue( "State" ) );
		assertEquals( "Drawings done", created.stringValue( "Note" ) );
		// Only the first ten characters of the report date, its date part, are compared, so the
		// time of day does not matter.
		assertEquals( "2026-03-16", created.getValue( "ReportDate" ).stringValue().substring( 0, 10 ) );
		// The last shown view is the state creation view, and its States grid is empty after a
		// successful apply.
		assertEquals( 0, app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument().collectionValue( "States" ).size() );
	}

	/** Refresh shows in each row a state reported after the view was opened. */
	@Test
	void refreshShowsTheNewestState() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.modules.hoai.StateCreationViewStarter app" );
		launcher.step( "show" );
		launcher.step( "set Projects=Project:MPW" );
		launcher.step( "press Confirm" );
		Document view = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		// The row is fetched once and read again after Reload, so the test expects Reload to
		// update this same row document in place.
		Document row = ( ( com.infodesire.v20.gui.gui5.views.NewDocumentLink )view.collectionValue( "States" ).get( 0 ) ).getRow();
		assertEquals( 40.0, row.doubleValue( "NewestState" ) );
		// A State of 45 is created and saved outside the view, with its own report date, while the
		// view stays open.
		launcher.step( "create State" );
		launcher.step( "field Project=Project:MPW" );
		launcher.step( "field State=45" );
		launcher.step( "field ReportDate=2026-03-10 00:00" );
		launcher.step( "save" );
		launcher.step( "press Reload" );
		assertEquals( 45.0, row.doubleValue( "NewestState" ) );
		// The billed state stays at 40, because reporting 45 raises only the newest state.
		assertEquals( 40.0, row.doubleValue( "BilledState" ) );
	}

	/** Two buildings at 10 % of the custom fee of 1000 give 200; the refurbishment takes 20 % of 50 % of that. */
	@Test
	void surchargesOfAWorkStage() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change Project:MPW CustomFee=1000" );
		// The calculation runs on the current WorkStage, and its results are saved before MPW is
		// read back.
		launcher.step( "call de.norvovex.modules.hoai.SurchargesDiscountsCalculations.surchargesDiscountsCalculation app current WorkStage" );
		launcher.step( "save" );
		Document project = app.getDocument( new DocumentLink( "Project:MPW" ) );
		assertEquals( 200.0, project.doubleValue( "Surcharge11" ) );
		assertEquals( 20.0, project.doubleValue( "Surcharge36" ) );
		// No free surcharge comes out of this run, so it is expected to stay at 0.
		assertEquals( 0.0, project.doubleValue( "FreeSurcharge" ) );
	}

	/** An offer prints its lines, its sums at its VAT and the overview of its scopes of service; a confirmation only its lines and sums. */
	@Test
	void offerAndConfirmationPrintOuts() throws Exception {
		// The start script adds offer and confirmation templates and documents. L1 has a source, a
		// scope of service and additional costs, and L2 has none of these. The offer holds both
		// lines at MV19, and the confirmation holds only L1 at MV7.
		Application app = Launcher.start( String.join( "\n", "include example/kernel.data", "include example/modules.data",
				"template OfferHeader", "  Offer STRING IsKey=1", "  Project DOCUMENT_LINK AllowedDocumentType=Project",
				"  OfferLines COLLECTION AllowedDocumentType=OfferLine", "  ValueAddedTax DOCUMENT_LINK AllowedDocumentType=ValueAddedTax",
				"template ConfirmationHeader", "  Confirmation STRING IsKey=1",
				"  ConfirmationLines COLLECTION AllowedDocumentType=OfferLine", "  ValueAddedTax DOCUMENT_LINK AllowedDocumentType=ValueAddedTax",
				"template OfferLine", "  OfferLine STRING IsKey=1", "  Description STRING", "  Source DOCUMENT_LINK",
				"  ScopeOfService DOCUMENT_LINK AllowedDocumentType=Project", "  ProportionService FLOAT", "  Fee MONEY",
				"  AdditionalCosts MONEY", "  AmountExternal MONEY",
				"doc OfferLine", "  OfferLine = L1", "  Description = Design planning", "  Source = Project:MPW",
				"  ScopeOfService = Project:MPS", "  ProportionService = 40", "  Fee = 2000", "  AdditionalCosts = 100", "  AmountExternal = 2100",
				"doc OfferLine", "  OfferLine = L2", "  Description = Site supervision", "  ProportionService = 10", "  Fee = 500", "  AmountExternal = 500",
				"doc OfferHeader", "  Offer = O1", "  Project = Project:MPW", "  OfferLines = OfferLine:L1, OfferLine:L2", "  ValueAddedTax = ValueAddedTax:MV19",
				"doc ConfirmationHeader", "  Confirmation = C1", "  ConfirmationLines = OfferLine:L1", "  ValueAddedTax = ValueAddedTax:MV7" ) );
		Path template = home.resolve( "offer.txt" );
		// The Positionen block spans the line break, so each position prints as one line and the
		// sums follow the last one. The third template line is the scope overview block.
		Files.write( template, List.of( "<<Positionen>><<LineSource>> | <<LineDescription>> | <<ScopeOfService>> | <<LinePercent>> % | <<LineFee>> | <<LineAdditional>> | <<LinePerformed>>",
				"<</Positionen>>Fee <<SumFee>> + <<SumFeeTax>> = <<SumFeeTotal>>, costs <<SumAdditionalCosts>> + <<SumAdditionalCostsTax>> = <<SumAdditionalCostsTotal>>, performed <<SumPerformedTotal>>",
				"<<OverviewCost_1>><<CostDescription>><</OverviewCost_1>>" ) );
		Launcher launcher = new Launcher( app );
		launcher.step( "change Config:1 Currency=Currency:MEUR" );
		launcher.step( "save" );
		// Each print-out gets a replacer of its own, built from the same template.
		launcher.step( "new com.infodesire.v20.util.TemplateReplacer " + template );
		launcher.step( "call de.norvovex.modules.hoai.HOAIPrintOut.offerPrintOut app replacer OfferHeader:O1" );
		launcher.step( "call com.infodesire.v20.util.TemplateReplacer.print " + home.resolve( "offer.out" ) + " x" );
		launcher.step( "new com.infodesire.v20.util.TemplateReplacer " + template );
		launcher.step( "call de.norvovex.modules.hoai.HOAIPrintOut.confirmationPrintOut app replacer ConfirmationHeader:C1" );
		launcher.step( "call com.infodesire.v20.util.TemplateReplacer.print " + home.resolve( "confirmation.out" ) + " x" );
		List<String> offer = Files.readAllLines( home.resolve( "offer.out" ), StandardCharsets.ISO_8859_1 );
		// L2 has no Source or ScopeOfService, so those columns print empty and its additional
		// costs print as 0.00. Sums: fee 2,000.00 + 500.00 = 2,500.00 with 19 % = 475.00, costs
		// 100.00 with 19 % = 19.00, and performed 2,100.00 + 500.00 = 2,600.00.
		assertEquals( List.of( "Design planning | Design planning | Open spaces | 40 % | 2,000.00 | 100.00 | 2,100.00",
				" | Site supervision |  | 10 % | 500.00 | 0.00 | 500.00",
				"Fee 2,500.00 + 475.00 = 2,975.00, costs 100.00 + 19.00 = 119.00, performed 2,600.00", "Hectare" ), offer );
		List<String> confirmation = Files.readAllLines( home.resolve( "confirmation.out" ), StandardCharsets.ISO_8859_1 );
		assertEquals( "Fee 2,000.00 + 140.00 = 2,140.00, costs 100.00 + 7.00 = 107.00, performed 2,100.00", confirmation.get( 1 ) );
		// The overview block prints nothing for a confirmation, which leaves the third line empty.
		assertEquals( "", confirmation.get( 2 ) );
	}
}

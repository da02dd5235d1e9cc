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

	@TempDir
	Path home;

	static Application start() throws Exception {
		return Launcher.start( "include example/kernel.data\ninclude example/modules.data" );
	}

	/** Fills the print-out template for invoice MH1 and returns the written lines. */
	List<String> printOut( Application app ) throws Exception {
		Path template = home.resolve( "invoice.txt" );
		Files.copy( Path.of( "src/main/resources/example/HOAIInvoice.txt" ), template );
		Launcher launcher = new Launcher( app );
		launcher.step( "change Config:1 Currency=Currency:MEUR" );
		launcher.step( "save" );
		launcher.step( "new com.infodesire.v20.util.TemplateReplacer " + template );
		launcher.step( "call de.norvovex.modules.hoai.HOAIPrintOut.invoicePrintOut app replacer InvoiceHeader:MH1" );
		launcher.step( "call com.infodesire.v20.util.TemplateReplacer.print " + home.resolve( "out.txt" ) + " x" );
		return Files.readAllLines( home.resolve( "out.txt" ), StandardCharsets.ISO_8859_1 );
	}

	/** The lines and sums at the invoice's VAT (19 %), the top project's remainder at the top project's VAT (7 %). */
	@Test
	void printOutTaxesTheTopProjectAtItsOwnRate() throws Exception {
		List<String> lines = printOut( start() );
		assertEquals( "Design planning | Design planning 40 % | 40 % | 2,000.00 | 2,000.00", lines.get( 1 ) );
		assertEquals( "Performed 2,100.00, VAT 399.00, billed 2,100.00", lines.get( 2 ) );
		assertEquals( "Top project 10,000.00, VAT rate 7 %, VAT 700.00, total 10,700.00", lines.get( 3 ) );
		assertEquals( "Remaining 7,900.00 + VAT 553.00 = 8,453.00", lines.get( 4 ) );
	}

	/** A scope of service with a surface fee configuration prints its hectares; the billed work stage gets a history document. */
	@Test
	void printOutShowsSurfaceFeesAndKeepsHistory() throws Exception {
		Application app = start();
		List<String> lines = printOut( app );
		assertEquals( "Hectare | 01.01.2026 | 2.50 | 3,000.00", lines.get( 5 ) );
		assertEquals( "Design planning | Calculation | 5,000.00", lines.get( 6 ) );
		Document line = app.getDocument( new DocumentLink( "InvoiceLine:MHL1" ) );
		Document history = app.getDocument( line.collectionValue( "HistoryDocuments" ).get( 0 ).documentLinkValue() );
		assertEquals( "Design planning", history.stringValue( "ProjectDescription" ) );
		assertEquals( 800.0, history.doubleValue( "FeeSurcharge" ) );
	}

	/** A state below the billed one is refused; a valid one becomes a State of the project with the report date and note, and leaves the grid. */
	@Test
	void createsValidStatesOnly() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "new de.norvovex.modules.hoai.StateCreationViewStarter app" );
		launcher.step( "show" );
		launcher.step( "set Projects=Project:MPW" );
		launcher.step( "press Confirm" );
		launcher.step( "set States/0/State=30" );
		launcher.step( "press Apply" );
		assertTrue( app.getTranscript().contains( "log: ERROR: The performance level is lower than the highest billed performance level\n" ), String.join( "\n", app.getTranscript() ) );
		launcher.step( "set States/0/State=120" );
		launcher.step( "press Apply" );
		launcher.step( "set States/0/State=55" );
		launcher.step( "set States/0/Note=Drawings done" );
		launcher.step( "press Apply" );
		Query query = Query.create( false, "State" );
		query.add( Query.exp( "Project", "=", new Value( new DocumentLink( "Project:MPW" ) ) ) );
		CollectionDocument states = app.performQuery( query );
		assertEquals( 2, states.getDocumentCount() );
		Document created = states.getDocument( 1 );
		assertEquals( 55.0, created.doubleValue( "State" ) );
		assertEquals( "Drawings done", created.stringValue( "Note" ) );
		assertEquals( "2026-03-16", created.getValue( "ReportDate" ).stringValue().substring( 0, 10 ) );
		assertEquals( 0, app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument().collectionValue( "States" ).size() );
	}

	/** Two buildings at 10 % of the custom fee of 1000 give 200; the refurbishment takes 20 % of 50 % of that. */
	@Test
	void surchargesOfAWorkStage() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change Project:MPW CustomFee=1000" );
		launcher.step( "call de.norvovex.modules.hoai.SurchargesDiscountsCalculations.surchargesDiscountsCalculation app current WorkStage" );
		launcher.step( "save" );
		Document project = app.getDocument( new DocumentLink( "Project:MPW" ) );
		assertEquals( 200.0, project.doubleValue( "Surcharge11" ) );
		assertEquals( 20.0, project.doubleValue( "Surcharge36" ) );
		assertEquals( 0.0, project.doubleValue( "FreeSurcharge" ) );
	}
}

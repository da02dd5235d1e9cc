/*
 * Runs the two CustomerInvoiceUtils entry points through Launcher steps on the example data. One
 * creates an individual invoice for each qualifying project of a collective customer invoice and
 * links it in; the other writes the collective invoice as an RTF file. The first test queries the
 * invoices by their CustomerInvoice link. The second reads the written file and checks its address
 * block, header, positions, sums and payment terms.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

class CustomerInvoiceUtilsTest {

	/** The job: one invoice for each active top project of the customer, linked into the collective invoice. */
	@Test
	void createsAnInvoicePerActiveTopProject() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		// Creates the invoices for KCI1 and links them into it.
		new Launcher( app ).step( "call de.norvovex.pmkernel.util.CustomerInvoiceUtils.createIndividualInvoices CustomerInvoice:KCI1" );

		Query query = Query.create( false, "InvoiceHeader" );
		// Only invoices whose CustomerInvoice link is KCI1 are counted.
		query.add( Query.exp( "CustomerInvoice", "=", new com.infodesire.v20.document.Value( new DocumentLink( "CustomerInvoice:KCI1" ) ) ) );
		CollectionDocument invoices = app.performQuery( query );
		// KP2 is a subproject, KP3 is closed
		assertEquals( 1, invoices.getDocumentCount() );
		Document invoice = invoices.getDocument( 0 );
		assertEquals( "Project:KP1", invoice.documentLinkValue( "Project" ).toString() );
		Document collective = app.getDocument( new DocumentLink( "CustomerInvoice:KCI1" ) );
		// The first entry of Invoices links the one invoice that was created.
		assertEquals( invoice.createDocumentLink(), collective.collectionValue( "Invoices" ).get( 0 ).documentLinkValue() );
	}

	/** The print job: a position per linked invoice, net, VAT and gross sums, the address and the customer's payment period. */
	@Test
	void printsTheCollectiveInvoice() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		new Launcher( app ).step( "call de.norvovex.pmkernel.util.CustomerInvoiceUtils.printCustomerInvoice CustomerInvoice:KCI2" );

		// The file is read from target/invoices, relative to the working directory, in ISO-8859-1.
		String text = Files.readString( Path.of( "target/invoices/KCI2_Kunden-Sammelrechnung.rtf" ), StandardCharsets.ISO_8859_1 );
		assertTrue( text.contains( "{\\fs17 Nordlicht GmbH\\line Dr. Jan Berg\\line Hafenstrasse 3\\line 20457 Hamburg}" ), text );
		assertTrue( text.contains( "Kunden-Sammelrechnung KCI2 vom 31.03.2026" ), text );
		assertTrue( text.contains( "Kundennummer KC1" ), text );
		assertTrue( text.contains( "Betreff: Relaunch, March" ), text );
		// Each linked invoice becomes one tab-separated position with its amount, in order.
		assertTrue( text.contains( "\\tab Relaunch, concept\\tab 1000.00 \\'80\\par\n\\tab Relaunch, build\\tab 500.00 \\'80" ), text );
		// Net is 1000.00 + 500.00 = 1500.00, VAT at 19 % is 285.00, and gross is 1500.00 + 285.00
		// = 1785.00.
		assertTrue( text.contains( "Netto\\tab 1500.00" ) && text.contains( "MwSt.\\tab 285.00" ) && text.contains( "Gesamt\\tab 1785.00" ), text );
		// The payment period comes from the customer.
		assertTrue( text.contains( "innerhalb von 21 Tagen" ), text );
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "file invoices/KCI2_Kunden-Sammelrechnung.rtf" ) );
	}
}

package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/**
 * The line of an incoming invoice on its view.
 */
class ForeignInvoiceLineViewTest {

	@Test
	void lineJobs() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ForeignInvoiceLine:VFL1" );
		View view = app.getShownViews().get( app.getShownViews().size() - 1 );
		Document line = view.getDocument();
		// the item's purchase price times the number (1 when empty)
		launcher.step( "set Item=Item:VIT1" );
		assertEquals( 12.5, line.doubleValue( "AmountInternal" ) );
		launcher.step( "set NumberItemDbl=4" );
		assertEquals( 50.0, line.doubleValue( "AmountInternal" ) );
		launcher.step( "set Project=Project:KP1" );
		assertEquals( "Project:KP1", line.documentLinkValue( "OriginalProject" ).toString() );

		launcher.step( "press ResetCheckStatus" );
		launcher.step( "press ChangeToBeBilled" );
		launcher.step( "press RemoveLinkToOrderLine" );
		Document saved = app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL1" ) );
		assertEquals( "Unchecked", saved.stringValue( "DocumentChecked" ) );
		assertTrue( saved.booleanValue( "ToBeBilled" ) );
		assertTrue( saved.getValue( "OrderLine" ).isNull() );

		launcher.step( "press NewEmptyDocumentFromTemplate" );
		Document empty = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		assertEquals( 0, empty.getState() );
		assertEquals( "ForeignInvoice:VFI1", empty.documentLinkValue( "Invoice" ).toString() );
	}

	/** Part of an order line; receipt of goods lines set in a dialog and the difference recalculated; mapping only for billed invoices. */
	@Test
	void orderLineAndReceiptOfGoods() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ForeignInvoiceLine:VFL2" );
		Document line = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		launcher.step( "set PercentCompleted=25" );
		assertEquals( 100.0, line.doubleValue( "AmountInternal" ) );
		launcher.step( "press MapAnticipatedInvoices" );
		assertTrue( app.getTranscript().contains( "warning: Mapping of anticipated invoices may only be performed for billed foreign invoices" ) );
		launcher.step( "press EditReceiptOfGoodsLines" );
		launcher.step( "set ReceiptOfGoodsLines=ReceiptOfGoodsLine:KRG1" );
		launcher.step( "press OK" );
		Document saved = app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL2" ) );
		assertEquals( "ReceiptOfGoodsLine:KRG1", saved.getValue( "ReceiptOfGoodsLines" ).stringValue() );
		assertEquals( 300.0, saved.doubleValue( "DifferenceROGAmount" ) );
	}
}

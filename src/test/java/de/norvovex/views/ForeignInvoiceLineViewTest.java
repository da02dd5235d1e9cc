/*
 * Drives incoming invoice line views through Launcher steps and checks both the live view document
 * and the stored line. The tests cover field jobs that compute amounts or copy links when a field
 * is set, buttons that save a single field, dialogs whose OK saves their fields, and the mapping
 * of anticipated invoices. Two tests start their own application: they add templates and documents
 * to the example data for supplier, travel and anticipated-invoice fields. Because views opened by
 * buttons or dialogs become the last view, the tests show the line again before pressing the next
 * button.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.host.Launcher;

/**
 * The line of an incoming invoice on its view.
 */
class ForeignInvoiceLineViewTest {

	/**
	 * Field jobs on the line's view, followed by buttons that change and save single fields and a
	 * button that opens a new empty line.
	 */
	@Test
	void lineJobs() throws Exception {
		Application app = ViewFieldJobsTest.start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show ForeignInvoiceLine:VFL1" );
		View view = app.getShownViews().get( app.getShownViews().size() - 1 );
		Document line = view.getDocument();
		// the item's purchase price times the number (1 when empty)
		launcher.step( "set Item=Item:VIT1" );
		// The number is empty, so the price is taken once: 12.5 × 1.
		assertEquals( 12.5, line.doubleValue( "AmountInternal" ) );
		launcher.step( "set NumberItemDbl=4" );
		// 12.5 × 4 = 50.
		assertEquals( 50.0, line.doubleValue( "AmountInternal" ) );
		launcher.step( "set Project=Project:KP1" );
		// Setting Project copies it into OriginalProject on the same document.
		assertEquals( "Project:KP1", line.documentLinkValue( "OriginalProject" ).toString() );

		launcher.step( "press ResetCheckStatus" );
		launcher.step( "press ChangeToBeBilled" );
		launcher.step( "press RemoveLinkToOrderLine" );
		// All three button effects are read from the stored line, so each button saves its change.
		Document saved = app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL1" ) );
		assertEquals( "Unchecked", saved.stringValue( "DocumentChecked" ) );
		assertTrue( saved.booleanValue( "ToBeBilled" ) );
		assertTrue( saved.getValue( "OrderLine" ).isNull() );

		launcher.step( "press NewEmptyDocumentFromTemplate" );
		Document empty = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		// The new line is opened in state 0, linked to the same invoice as VFL1.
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
		// Setting PercentCompleted to 25 recomputes the internal amount as 100 from the line's
		// order line.
		assertEquals( 100.0, line.doubleValue( "AmountInternal" ) );
		launcher.step( "press MapAnticipatedInvoices" );
		// The invoice of VFL2 is not billed, so mapping is refused with a warning.
		assertTrue( app.getTranscript().contains( "warning: Mapping of anticipated invoices may only be performed for billed foreign invoices" ) );
		launcher.step( "press EditReceiptOfGoodsLines" );
		launcher.step( "set ReceiptOfGoodsLines=ReceiptOfGoodsLine:KRG1" );
		launcher.step( "press OK" );
		Document saved = app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL2" ) );
		assertEquals( "ReceiptOfGoodsLine:KRG1", saved.getValue( "ReceiptOfGoodsLines" ).stringValue() );
		// The dialog's OK stores the chosen receipt lines and recalculates the difference as 300.
		assertEquals( 300.0, saved.doubleValue( "DifferenceROGAmount" ) );
	}

	/** The supplier offers its contacts; a travel detail brings employee and project; description and check status, and the parent line of a receipt of goods, are set in dialogs and saved. */
	@Test
	void supplierContactsAndDialogs() throws Exception {
		// Example data is extended with supplier, contact, travel and employee links, plus a
		// travel detail whose application names an employee and a project.
		Application app = Launcher.start( """
			include example/kernel.data
			include example/views.data
			template ForeignInvoiceLine
			  Supplier DOCUMENT_LINK AllowedDocumentType=Customer
			  Contact DOCUMENT_LINK AllowedDocumentType=Contact
			  TravelDetail DOCUMENT_LINK AllowedDocumentType=TravelDetail
			  Employee DOCUMENT_LINK AllowedDocumentType=Employee
			template TravelApplication
			  TravelApplication STRING IsKey=1
			  Employee DOCUMENT_LINK AllowedDocumentType=Employee
			  Project DOCUMENT_LINK AllowedDocumentType=Project
			template TravelDetail
			  TravelDetail STRING IsKey=1
			  TravelApplication DOCUMENT_LINK AllowedDocumentType=TravelApplication
			doc TravelApplication
			  TravelApplication = VTA9
			  Employee = Employee:E1
			  Project = Project:KP1
			doc TravelDetail
			  TravelDetail = VTD9
			  TravelApplication = TravelApplication:VTA9
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ForeignInvoiceLine:VFL1" );
		View view = app.getShownViews().get( app.getShownViews().size() - 1 );
		launcher.step( "set Supplier=Customer:VC1" );
		// Choosing a supplier narrows the Contact field's collection to that customer's contacts.
		assertEquals( "Contacts_Of_Customer VC1", ( (FieldComponent) view.get( "Contact" ) ).getCollection() );
		launcher.step( "set TravelDetail=TravelDetail:VTD9" );
		assertEquals( "Employee:E1", view.getDocument().getValue( "Employee" ).toString() );
		// A travel detail brings the employee and project of its travel application, reached
		// through the detail's link.
		assertEquals( "Project:KP1", view.getDocument().getValue( "Project" ).toString() );
		launcher.step( "press EditDescriptionAndCheckStatus" );
		launcher.step( "set Description=Checked twice" );
		launcher.step( "set DocumentChecked=Unchecked" );
		launcher.step( "press OK" );
		// The line is shown again after the first dialog before the next dialog's button is
		// pressed.
		launcher.step( "show ForeignInvoiceLine:VFL1" );
		launcher.step( "press SetParentLineForReceiptOfGoods" );
		launcher.step( "set ParentLineForReceiptOfGoods=ForeignInvoiceLine:VFL2" );
		launcher.step( "press OK" );
		Document saved = app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL1" ) );
		assertEquals( "Checked twice", saved.stringValue( "Description" ) );
		assertEquals( "Unchecked", saved.stringValue( "DocumentChecked" ) );
		// Both dialogs saved their fields, so the stored line holds the description, the check
		// status and the parent line.
		assertEquals( "ForeignInvoiceLine:VFL2", saved.getValue( "ParentLineForReceiptOfGoods" ).toString() );
	}

	/** A line of a billed invoice is mapped to the supplier's open anticipated invoices, and mapped back. */
	@Test
	void anticipatedInvoicesMappedAndBack() throws Exception {
		// VFI8 is an unbilled invoice of supplier VC1, and VFI9 is a billed invoice of the same
		// supplier with line VFL9, so VFI8 is an open anticipated invoice for it.
		Application app = Launcher.start( """
			include example/kernel.data
			include example/views.data
			template ForeignInvoice
			  Supplier DOCUMENT_LINK AllowedDocumentType=Customer
			  MappedInvoice DOCUMENT_LINK AllowedDocumentType=ForeignInvoice
			template ForeignInvoiceLine
			  AnticipatedInvoices COLLECTION AllowedDocumentType=ForeignInvoice
			doc ForeignInvoice
			  ForeignInvoice = VFI8
			  Supplier = Customer:VC1
			doc ForeignInvoice
			  ForeignInvoice = VFI9
			  Supplier = Customer:VC1
			  InvoiceStatus = Billed
			doc ForeignInvoiceLine
			  ForeignInvoiceLine = VFL9
			  Invoice = ForeignInvoice:VFI9
			""" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show ForeignInvoiceLine:VFL9" );
		launcher.step( "press MapAnticipatedInvoices" );
		assertEquals( "ForeignInvoice:VFI9", app.getDocument( new DocumentLink( "ForeignInvoice:VFI8" ) ).getValue( "MappedInvoice" ).toString() );
		// Mapping links both ways: the anticipated invoice gets the billed invoice as
		// MappedInvoice, and the line lists the anticipated invoice.
		assertEquals( "ForeignInvoice:VFI8", app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL9" ) ).getValue( "AnticipatedInvoices" ).toString() );
		launcher.step( "show ForeignInvoiceLine:VFL9" );
		launcher.step( "press DeMapAnticipatedInvoices" );
		assertTrue( app.getDocument( new DocumentLink( "ForeignInvoice:VFI8" ) ).getValue( "MappedInvoice" ).isNull() );
		// Mapping back clears both links in the stored documents.
		assertTrue( app.getDocument( new DocumentLink( "ForeignInvoiceLine:VFL9" ) ).getValue( "AnticipatedInvoices" ).isNull() );
	}
}

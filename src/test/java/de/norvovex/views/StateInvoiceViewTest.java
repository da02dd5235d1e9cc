/*
 * Runs the State view's NewInvoice button against an inline script that adds templates and one
 * external project with a customer and a state. The invoice is expected on project MPS, which this
 * script does not define, so MPS comes from the included data. Stored invoices are read back from
 * the Default datastore.
 */
package de.norvovex.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

/**
 * State: the NewInvoice button on a stored state of an external HOAI project creates an invoice
 * with one line for the state; with the HOAI module the invoice goes to the parent project.
 */
class StateInvoiceViewTest {

	/**
	 * The text block's indentation is stripped, so lines two spaces deeper become a document's
	 * fields or a template's field definitions. The listener class is attached through the State
	 * template.
	 */
	static final String DATA = """
			include example/kernel.data
			include example/modules.data
			template State ViewListener=de.norvovex.views.ActionListener_State
			  State FLOAT
			template Project
			  External BOOLEAN
			  Customer DOCUMENT_LINK AllowedDocumentType=Customer
			template Customer
			  Customer STRING IsKey=1
			doc Customer
			  Customer = SC1
			doc Project
			  Project = MPW
			  External = true
			  Customer = Customer:SC1
			doc State
			  Project = Project:MPW
			  State = 60
			  ReportDate = 2026-03-10
			""";

	@Test
	void newInvoiceGoesToTheParentProject() throws Exception {
		Application app = Launcher.start( DATA );
		Launcher launcher = new Launcher( app );
		launcher.step( "show State:2" );
		launcher.step( "press NewInvoice" );
		Document invoice = app.getShownViews().get( app.getShownViews().size() - 1 ).getDocument();
		assertEquals( "InvoiceHeader", invoice.getType() );
		// The invoice goes to MPS, not to MPW, the project the state belongs to.
		assertEquals( "Project:MPS", invoice.documentLinkValue( "Project" ).toString() );
		// Exactly one invoice line is created, and it is stored and has a display name.
		assertEquals( 1, invoice.collectionValue( "InvoiceLines" ).size() );
		Document line = app.getDocument( invoice.collectionValue( "InvoiceLines" ).get( 0 ).documentLinkValue() );
		assertTrue( line.getDisplayName().length() > 0 );
	}

	@Test
	void stateBelowTheBilledLevelIsRefused() throws Exception {
		// The same data with the state lowered to 30 makes the press refuse the invoice.
		Application app = Launcher.start( DATA.replace( "State = 60", "State = 30" ) );
		Launcher launcher = new Launcher( app );
		launcher.step( "show State:2" );
		launcher.step( "press NewInvoice" );
		assertTrue( String.join( "\n", app.getTranscript() ).contains( "lower than the highest billed" ) );
		// Counts the stored invoice headers whose Project link equals MPS. Zero means no invoice
		// was created for it.
		assertEquals( 0, app.getDatastore( "Default" ).getAll( "InvoiceHeader" ).stream()
				.filter( d -> new DocumentLink( "Project:MPS" ).equals( d.documentLinkValue( "Project" ) ) ).count() );
	}
}

/*
 * Drives customer documents through the Launcher's text steps and checks what the customer
 * listeners did by reading the stored documents, the access rights or the transcript of messages.
 * Each test starts its own application from the shared test data, so no change carries over into
 * another test. Create, field and change steps edit one document in progress. Later steps without
 * a document name go on editing that document. A save either stores it or leaves its refusal
 * messages in the transcript.
 */
package de.norvovex.templates.application;

import static de.norvovex.templates.application.TemplatesData.doc;
import static de.norvovex.templates.application.TemplatesData.start;
import static de.norvovex.templates.application.TemplatesData.transcript;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

/** Customers: defaults, field changes, required fields, deletion, and what an update passes on. */
class CustomerListenerTest {

	/** A new customer takes country, language and currency of the configuration and is dated; an open project view is shown again to offer it. */
	@Test
	void newCustomerTakesTheConfiguration() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "show Project:KP1" );
		View projectView = app.getCurrentView();
		// The display count is taken before the customer is saved, so one more afterwards shows
		// that the listener redisplayed the project view that was open.
		int shown = projectView.getDisplayCount();
		launcher.step( "create Customer" );
		launcher.step( "field Customer=TC9" );
		launcher.step( "save" );
		assertEquals( shown + 1, projectView.getDisplayCount() );
		Document customer = doc( app, "Customer:TC9" );
		// No step sets country, language or currency, so these values can only come from the
		// configuration in the test data.
		assertEquals( "Germany", customer.stringValue( "Country" ) );
		assertEquals( "de", customer.stringValue( "Language" ) );
		assertEquals( "Currency:EUR", customer.getValue( "Currency" ).toString() );
		// No step sets the creation stamp, so it comes from the listener, and the exact literal
		// shows that the application's time is fixed by the test data.
		assertEquals( "2026-03-16 09:00", customer.getValue( "DateCreation" ).toString() );
	}

	/** Creditor turns a prospective customer into a customer; the location fills the city; confidentiality goes to the contacts. */
	@Test
	void fieldChangesFillTheirFields() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change Customer:TC1 Creditor=true" );
		// This step names no document, so this change and the next still edit Customer:TC1.
		launcher.step( "change LocationCustomer=Location:Bremen" );
		launcher.step( "change Confidental=true" );
		launcher.step( "save" );
		Document customer = doc( app, "Customer:TC1" );
		assertEquals( "Customer", customer.stringValue( "Category" ) );
		assertEquals( "Bremen", customer.stringValue( "City" ) );
		// The flag is read from the contact document, so the customer's save must also have stored
		// TCO1.
		assertTrue( doc( app, "Contact:TCO1" ).booleanValue( "Confidental" ) );
	}

	/** With CustomerNumberNotNull a customer needs a number; a customer may not relate to itself. */
	@Test
	void requiredNumberAndNoCircularRelation() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "create Customer" );
		launcher.step( "field Customer=TC8" );
		launcher.step( "field Category=Customer" );
		// TC8 has the category Customer but no CustomerNumber, so this save is refused and only
		// leaves a message.
		launcher.step( "save" );
		// A customer listing itself among its RelatedCustomers is the circular case, and both
		// refusals are looked for in the one transcript.
		launcher.step( "change Customer:TC2 RelatedCustomers=Customer:TC2" );
		launcher.step( "save" );
		String t = transcript( app );
		assertTrue( t.contains( "CustomerNumber: Contact of the category \"Customer\" requires an entry in field CustomerNumber" ), t );
		assertTrue( t.contains( "RelatedCustomers: CIRCULAR_REFERENCES_ARE_NOT_ALLOWED_IN_THIS_COLLECTION" ), t );
	}

	/** A supplier of a foreign invoice cannot be deleted. */
	@Test
	void supplierOfAForeignInvoiceCannotBeDeleted() throws Exception {
		Application app = start();
		// KC1 is the supplier of a foreign invoice in the test data, so the delete must throw and
		// must not have logged the deletion.
		assertThrows( ApplicationException.class, () -> new Launcher( app ).step( "delete Customer:KC1" ) );
		assertFalse( transcript( app ).contains( "deleted: Customer KC1" ) );
	}

	/** An update asks whether the contacts take the new address, marks the customer's projects as changed for the CRM export and, with the Notes export on, appends an event per contact. */
	@Test
	void updatePassesTheChangeOn( @TempDir Path dir ) throws Exception {
		// The Notes export is switched on and pointed at the JUnit temporary directory, so the
		// events file starts absent and only this update writes it.
		Application app = TemplatesData.startWithSettings( "  UseNotesExport = true\n", "property NotesExportPath = " + dir + "\n" );
		Launcher launcher = new Launcher( app );
		launcher.step( "show Customer:TC1" );
		launcher.step( "change Customer:TC1 City=Bremerhaven" );
		launcher.step( "save" );
		// The question is only logged and never answered, so the contacts keep their address.
		assertTrue( transcript( app ).contains( "Question: Shall the address change be handed down to contacts? [Yes -> actionEvent:ContactsInheritAddress]" ) );
		assertFalse( doc( app, "Project:TP1" ).getValue( "LastChange" ).isNull() );
		// KP1 keeps an empty LastChange, which shows that only the projects of the changed
		// customer are marked.
		assertTrue( doc( app, "Project:KP1" ).getValue( "LastChange" ).isNull() );
		assertFalse( doc( app, "Customer:TC1" ).getValue( "LastChange" ).isNull() );
		String events = Files.readString( new File( dir.toFile(), "ContactEvents.txt" ).toPath() );
		// The file holds one line per contact of TC1, with its fields separated by semicolons, and
		// TCO1 is its only contact, so there is exactly one line.
		assertTrue( events.equals( "0;Contact:TCO1;Customer:TC1;16.03.2026 09:00\n" ), events );
		assertEquals( 1, events.split( "\n" ).length, events );
	}

	/** The creating user becomes the owner, a private customer has no relatives; Blocked re-reads the rights; a non-supplier is no subcontractor; a change dates the customer. */
	@Test
	void ownerRightsAndSubcontractor() throws Exception {
		Application app = start();
		Launcher launcher = new Launcher( app );
		launcher.step( "change Customer:TC1 CreateUser=Employee:TE5" );
		launcher.step( "change Private=true" );
		launcher.step( "change Blocked=true" );
		// This is checked before the save, because changing Blocked re-reads the rights at once
		// and that log line must be the last one.
		assertTrue( transcript( app ).endsWith( "log: rights of Customer TC1 re-read" ), transcript( app ) );
		launcher.step( "save" );
		Document customer = doc( app, "Customer:TC1" );
		IndividualAccessRights rights = AccessManager.getRights( customer, false );
		// The expected owner id is looked up from the user named TE5 in the customer's client,
		// which matches the CreateUser set above.
		assertEquals( app.getAccessManager().getUserByName( customer.getClientId(), "TE5" ).getId(), rights.getOwner() );
		// Because the customer is private, its relatives drop to zero.
		assertEquals( 0, rights.getRelatives().intValue() );
		assertEquals( "2026-03-16 09:00", customer.getValue( "DateCreation" ).toString() );
		// TC2 is not of the category Supplier, so marking it a subcontractor is refused on save.
		launcher.step( "change Customer:TC2 Subcontractor=true" );
		launcher.step( "save" );
		assertTrue( transcript( app ).contains( "Subcontractor: Contact which is not of the category \"Supplier\" can't have an entry in field Subcontractor" ), transcript( app ) );
	}
}

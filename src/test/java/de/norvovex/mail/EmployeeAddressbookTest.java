/*
 * Checks the employee address book that the mail framework queries. A call step first runs
 * getEntries through the launcher; the test then takes the same component from the application and
 * checks its entries against every Employee document.
 */
package de.norvovex.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.mail.mail2.recipient.EntityBasedInternalRecipient;

/** The entity address book over the employees, as the mail framework asks it. */
class EmployeeAddressbookTest {

	@Test
	void everyEmployeeIsAnInternalEntry() throws Exception {
		Application app = Launcher.start( "include example/kernel.data\ninclude example/util.data" );
		new Launcher( app ).step( "call de.norvovex.mail.EmployeeAddressbook.getEntries application" );
		EmployeeAddressbook book = app.getComponentOfType( EmployeeAddressbook.class );
		List<MailRecipient> entries = book.getEntries( app );
		// There is one entry per employee, counted with an unrestricted Employee query.
		assertEquals( app.performQuery( com.infodesire.v20.datastore.Query.create( false, "Employee" ) ).getDocumentCount(), entries.size() );
		boolean baker = false;
		for ( MailRecipient entry : entries ) {
			assertTrue( entry instanceof EntityBasedInternalRecipient );
			// Scans every entry and records whether any link is UE1; each entry must also be an
			// entity-based internal recipient.
			baker |= new DocumentLink( "Employee:UE1" ).equals( ( (EntityBasedInternalRecipient) entry ).getLink() );
		}
		assertTrue( baker );
		assertTrue( book.getInternalRecipients() );
		assertTrue( app.getTranscript().toString().contains( "Baker" ) );
	}
}

/*
 * Checks that a CostDocument wrapped around a Cost document of the example data finds its parent
 * through ParentCost.
 */
package de.norvovex.pmkernel.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

import de.norvovex.pmkernel.Cost;

class CostDocumentTest {

	/** The parent of a cost is the one its ParentCost links to; a top cost has none. */
	@Test
	void findsTheParentCost() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Cost hotel = new CostDocument( app.getDocument( new DocumentLink( "Cost:Hotel" ) ) );
		// The parent's id is the key of the linked cost, Travel.
		assertEquals( "Travel", hotel.getParentCost().getId() );
		// Travel links no parent, so null is returned.
		assertNull( new CostDocument( app.getDocument( new DocumentLink( "Cost:Travel" ) ) ).getParentCost() );
	}
}

/*
 * Runs the foreign invoice line recalculation through the launcher on the kernel example data and
 * checks the stored difference and status of line KFL1. The first call works on the freshly loaded
 * line and must also save its invoice KFI1. The second call runs on the line after AmountInternal
 * has been changed, so the order of the steps matters.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.host.Launcher;

import de.norvovex.pmkernel2.constants.ForeignInvoiceStatus;

class ForeignInvoiceUtilTest {

	/** The job: the difference of the receipt of goods lines to this line and its linked lines; INCLUDED when not negative, else OPEN. */
	@Test
	void recalculatesTheDifferenceAndStatus() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = new Launcher( app );
		launcher.step( "call de.norvovex.pmkernel.util.ForeignInvoiceUtil.recalculateDifferenceForTheLine ForeignInvoiceLine:KFL1 x" );
		Document line = app.getDocument( new DocumentLink( "ForeignInvoiceLine:KFL1" ) );
		assertEquals( 50.0, line.doubleValue( "DifferenceROGAmount" ), 1e-9 );
		assertEquals( ForeignInvoiceStatus.INCLUDED.toString(), line.stringValue( "ForeignInvoiceStatus" ) );
		assertTrue( app.getTranscript().contains( "saved: ForeignInvoice KFI1" ) );

		// Raising the internal amount drops the difference from 50 to -10. Because the difference
		// crosses zero, the status flips from INCLUDED to OPEN.
		launcher.step( "change ForeignInvoiceLine:KFL1 AmountInternal=360" );
		launcher.step( "call de.norvovex.pmkernel.util.ForeignInvoiceUtil.recalculateDifferenceForTheLine current x" );
		line = app.getDocument( new DocumentLink( "ForeignInvoiceLine:KFL1" ) );
		assertEquals( -10.0, line.doubleValue( "DifferenceROGAmount" ), 1e-9 );
		assertEquals( ForeignInvoiceStatus.OPEN.toString(), line.stringValue( "ForeignInvoiceStatus" ) );
	}
}

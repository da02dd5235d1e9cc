/*
 * Checks three service cost utilities on the kernel example data. createModifiedFromExisting
 * copies Service KSV1 into a new service that points back to it through Original. cancelDocuments
 * disables or cancels the listed documents depending on their type, and removeLinkToOriginal
 * clears that link. Copies are found by querying Service documents by Original, and their costs by
 * querying ServiceCost by Service. The second test cancels first, so the later copy sees KSV2 as
 * disabled and leaves it out.
 */
package de.norvovex.pmkernel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.host.Launcher;

class ServiceCostUtilsTest {

	/** The job: a modified copy without keys, not-copied fields and disabled sub-services, linked to its original, with the cost valid now as a design. */
	@Test
	void copiesTheServiceAsModified() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		new Launcher( app ).step( "call de.norvovex.pmkernel.util.ServiceCostUtils.createModifiedFromExisting Service:KSV1" );

		Query query = Query.create( false, "Service" );
		// Only documents whose Original points to KSV1 match, which leaves out KSV1 itself.
		query.add( Query.exp( "Original", "=", new Value( new DocumentLink( "Service:KSV1" ) ) ) );
		CollectionDocument copies = app.performQuery( query );
		assertEquals( 1, copies.getDocumentCount() );
		Document copy = copies.getDocument( 0 );
		assertEquals( "Hosting", copy.stringValue( "Name" ) );
		assertTrue( copy.getValue( "Note" ).isNull() );
		assertEquals( 1, copy.collectionValue( "SubServices" ).size() );
		assertEquals( "Service:KSV2", copy.collectionValue( "SubServices" ).get( 0 ).documentLinkValue().toString() );

		Query costs = Query.create( false, "ServiceCost" );
		costs.add( Query.exp( "Service", "=", new Value( copy.createDocumentLink() ) ) );
		CollectionDocument cost = app.performQuery( costs );
		assertEquals( 1, cost.getDocumentCount() );
		// The copy gets a single cost with Design status and the amount 90. The source cost KSC2
		// stays Valid, so copying does not touch it.
		assertEquals( "Design", cost.getDocument( 0 ).stringValue( "Status" ) );
		assertEquals( 90.0, cost.getDocument( 0 ).doubleValue( "Amount" ) );
		assertEquals( "Valid", app.getDocument( new DocumentLink( "ServiceCost:KSC2" ) ).stringValue( "Status" ) );
	}

	/** The jobs: cancel disables services (Phase) and cancels the rest (Status); the link to the original can be removed. */
	@Test
	void cancelsAndUnlinks() throws Exception {
		Application app = Launcher.start( "include example/kernel.data" );
		Launcher launcher = new Launcher( app );
		// The keys are passed comma separated in one argument. The document type decides which
		// field is set: Phase for services and Status for the rest.
		launcher.step( "call de.norvovex.pmkernel.util.ServiceCostUtils.cancelDocuments x Service:KSV2,ServiceCost:KSC1" );
		assertEquals( "disabled", app.getDocument( new DocumentLink( "Service:KSV2" ) ).stringValue( "Phase" ) );
		assertEquals( "canceled", app.getDocument( new DocumentLink( "ServiceCost:KSC1" ) ).stringValue( "Status" ) );

		launcher.step( "call de.norvovex.pmkernel.util.ServiceCostUtils.createModifiedFromExisting Service:KSV1" );
		Query query = Query.create( false, "Service" );
		query.add( Query.exp( "Name", "=", new Value( "Hosting" ) ) );
		Document copy = null;
		// After copying, two services are named Hosting, so the loop keeps the one that has an
		// Original link.
		for ( Document service : app.performQuery( query ) )
			if ( !service.getValue( "Original" ).isNull() )
				copy = service;
		// the disabled sub-service KSV2 is no longer copied
		assertEquals( 0, copy.collectionValue( "SubServices" ).size() );
		launcher.step( "call de.norvovex.pmkernel.util.ServiceCostUtils.removeLinkToOriginal Service:" + copy.getId() );
		assertTrue( app.getDocument( copy.createDocumentLink() ).getValue( "Original" ).isNull() );
	}
}

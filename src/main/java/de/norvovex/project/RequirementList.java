/*
 * Wraps a requirement list document and collects the tickets it links into one collection
 * document. Each ticket link has its access control flag cleared before the fetch. A ticket that
 * cannot be fetched is logged and skipped, so the result can hold fewer documents than the Tickets
 * collection.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;

public	class RequirementList
	extends BusinessObjectImpl {
	
	protected Document requirementList;
	
	/**
	 *	Constructor.
	 */
	public	RequirementList( Document requirementList ) {
		super( requirementList );
		this.requirementList = requirementList;
	}
	
	public CollectionDocument getTickets() {
		CollectionDocument result = 
			new CollectionDocument( application, false );
		// With no document or no Tickets value, the new empty collection is returned.
		if( requirementList != null && requirementList.hasValue( "Tickets" ) ) {
			ValueList ticketColl = requirementList.collectionValue( "Tickets" );
			if( ticketColl.size() > 0 ) {
				for( int i = 0; i < ticketColl.size(); i++ ) {
					DocumentLink ticketLink = 
						ticketColl.get( i ).documentLinkValue();
					Document ticketDoc = null;
					// The access flag is cleared on each ticket link and not set back, unlike
					// getVatAmount in Receipt.
					ticketLink.setAccessControl( false );
					try {
						ticketDoc = application.getDocument( ticketLink );
						result.addDocument( ticketDoc, 
							(byte)1 );
					} catch (AccessException ex) {
						application.log( ex );
					} catch (DatastoreException ex) {
						application.log( ex );
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
}

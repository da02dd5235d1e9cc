/*
 * Answers the confirmation whose customers are stored as the application data
 * CustomerChangedAddress. For each listed customer it loads the linked contacts, overwrites only
 * the address fields a contact has, and saves each contact. The data is cleared afterwards, so a
 * second call does nothing.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;

import de.norvovex.project.Customer;

import java.awt.event.ActionEvent;
import java.util.Map;

public class ActionListener_Customer extends DefaultViewActionListener {

	/**
	 * Yes to the question of the customer's update whether the contacts take over the changed
	 * address: each contact of the customers kept under "CustomerChangedAddress" gets their
	 * address fields and is saved, then the customers are forgotten.
	 */
	public void contactsInheritAddress( ActionEvent actionEvent, View view ) {

		Application application = view.getApplication();
		CollectionDocument customers = (CollectionDocument) application.getData( "CustomerChangedAddress" );
		// If nothing is stored, there is nothing to update.
		if ( customers == null ) {
			return;
		}
		for ( int i = 0; i < customers.getDocumentCount(); i++ ) {
			Document customer = customers.getDocument( i );
			// The map goes from field name to the customer's value; a field a contact lacks is
			// left out rather than added.
			Map<String, Value> address = Customer.getInheritAddressFieldsInContact( customer );
			ValueList contacts = customer.collectionValue( "Contacts" );
			for ( int j = 0; j < contacts.size(); j++ ) {
				// As with Confidental: each contact is saved on its own, a failure is logged.
				try {
					Document contact = application.load( contacts.get( j ).documentLinkValue() );
					for ( String field : address.keySet() ) {
						if ( contact.hasValue( field ) ) {
							contact.setValue( field, address.get( field ) );
						}
					}
					contact.save( true );
				}
				catch ( DatastoreException ex ) {
					application.log( ex );
				}
				catch ( ApplicationException ex ) {
					application.log( ex );
				}
			}
		}
		// The data is cleared even if some contacts failed, so those contacts are not retried.
		application.putData( "CustomerChangedAddress", null );

	}

}

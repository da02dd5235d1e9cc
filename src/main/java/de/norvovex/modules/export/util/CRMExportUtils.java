/*
 * Stamps every project of a customer with the current time, so that a change-based export picks
 * them up again.
 */
package de.norvovex.modules.export.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.Date;

/**
 * Helpers of the CRM export, which sends only what changed since its last run.
 */
public class CRMExportUtils {

	/**
	 * Marks the projects of the customer as changed (LastChange = now, where the project template
	 * has that field), so that the next CRM export sends them again with the customer's new data.
	 * The projects are saved without actions.
	 */
	public static void markProjectsAsChanged( Document customer, Application application ) throws Exception {
		if ( customer.getState() == 0 ) {
			return;
		}
		Query query = new Query();
		// Access control is off, so projects hidden from the current user are stamped as well.
		query.setAccessControl( false );
		query.setDocumentType( "Project" );
		query.add( Query.exp( "Customer", "=", new Value( customer.createDocumentLink() ) ) );
		CollectionDocument projects = application.perform( query );
		for ( int i = 0; i < projects.getDocumentCount(); i++ ) {
			Document project = projects.getDocument( i );
			// Projects without a LastChange field are not saved; each stamped project gets its own
			// new Date, so the stamps can differ slightly.
			if ( project.hasValue( "LastChange" ) ) {
				project.setValue( "LastChange", new Value( new Date() ) );
				project.saveQuietly();
			}
		}
	}
}

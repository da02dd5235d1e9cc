/*
 * Customer invoice listener built on DefaultActionListener's per-event hooks. After creation, the
 * invoice date is set from the application's local time and the employee to the current user. The
 * validity check merges the generic validator's result with the document's own validity and,
 * unlike the sibling listeners, accepts a validity whose level is 0.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_CustomerInvoice extends DefaultActionListener {

	public void afterCreate( ActionEvent actionEvent, Document document ) throws Exception {
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		// Standardvorbelegung auf aktuelles Tagesdatum 
		document.setValue( "InvoiceDate", application.getLocalTime().now());
		// Standardvorbelegung auf den aktuellen Benutzer 
		Document user = projectile.getUser();
		// Without a current user, the Employee field keeps its previous value.
		if ( user != null ) {
			document.setValue( "Employee", user.createDocumentLink());
		}
	}
	
	@Override
	public boolean validityChecking( ActionEvent actionEvent, Document document ) {
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		acceptChange(actionEvent, document);
		if ( validity == null ) {
			validity = document.getValidity();
		} else {
			validity.add( document.getValidity() );
		}
		if ( validity != null ) {
			document.setValidity( validity );
			// The merged validity is stored even when its level is 0, but only a non-zero level
			// makes the check fail.
			if ( validity.getValidity() == 0 ) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	public boolean acceptChange( ActionEvent actionEvent, Document document ) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		} 
		return true;
	}
	
}

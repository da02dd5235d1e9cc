/*
 * Handles events for invoice information documents. On creation it sets the invoice date to now
 * and links the current user as Employee. After insert, update or delete it refreshes the
 * assessment data of the linked Project. Validation only merges the generic validator's result
 * with the validity already on the document.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Project;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_InvoiceInformation implements ExtendedActionListener {
	
	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		Document document = ( Document ) e.getSource();
		
		if ( e.getActionCommand().equals( "AfterCreate" ) ) {
			Application application = document.getApplication();
			Projectile projectile = ( Projectile ) application.getComponentOfType( Projectile.class );
			
			DateTime today = application.now();
			
			// The current time is stored with value type 4.
			document.setValue( "InvoiceDate", new Value( today, (byte) 4 ) );
			Document user = projectile.getUser();
			if ( user != null ) {
				// The returned value is discarded; Employee is linked to the user document itself.
				user.getValue( "Employee" );
				document.setValue( "Employee", new DocumentLink( user ) );
			}
		}
		else if ( e.getActionCommand().equals( "AfterInsert" ) || e.getActionCommand().equals( "AfterUpdate" ) || e.getActionCommand().equals( "AfterDelete" ) ) {
			Application application = document.getApplication();
			// On delete this still reads the Project link from the deleted document, so that
			// project is refreshed as well.
			Project.updateAssessmentData( document.documentLinkValue( "Project" ), application );
		}
		else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( document );
		}
		else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
			acceptChange( document );
		}
	}
	
	/**
	 * There are no invoice-specific rules: any validity from the validator or the document makes
	 * this return false and stores it on the document.
	 */
	protected boolean valid( Document document ) {
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		this.acceptChange( document );

		if ( validity == null )
			validity = document.getValidity();
		else {
			validity.add( document.getValidity() );
		}
		
		
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		else
			return true;
	}
	
	/**
	 * The local validity stays null, so this always returns true without touching the document.
	 */
	protected boolean acceptChange( Document document ) {
		DocumentValidity validity = null;
		
		
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		else
			return true;
	}
}

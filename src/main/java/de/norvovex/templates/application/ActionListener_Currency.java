/*
 * Handles lifecycle events for a currency document, chosen by the event's action command. Validity
 * checks run the generic DocumentValidator and merge its result with the document's own validity,
 * and acceptChange is the per-edit hook that this check also calls. Before a delete, the
 * document's link is compared with the primary and secondary currencies configured in the
 * Projectile component. If it matches either one, an ApplicationException is thrown, so the delete
 * event ends in an error for both of them.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_Currency implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		Document document = (Document) e.getSource();

		// --------------------------------------------
		if ( e.getActionCommand().equals("AfterCreate") ) {
		// --------------------------------------------
		}
		// -----------------------------------------------------
		else if ( e.getActionCommand().equals("ValidityChecking") ) {
		// -----------------------------------------------------
			valid(document);
		}
		// --------------------------------------------
		else if ( e.getActionCommand().equals("AcceptChange") ) {
		// --------------------------------------------
			acceptChange(document);
		}
		// ---------------------------------------------
		else if ( e.getActionCommand().equals("AfterInsert") ) {
		// ---------------------------------------------
		}
		// ---------------------------------------------
		else if ( e.getActionCommand().equals("BeforeDelete") ) {
		// ---------------------------------------------
			Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
			// Links are compared, not object instances: new DocumentLink(document) identifies the
			// stored currency, so a match means this document is the primary currency.
			if ( projectile.getDefaultCurrency().createLink().equals(new DocumentLink(document)) ) {
				throw new ApplicationException(new LocalizedString( 
						"Error","Disallowed Deleting Primary Currency"));
			}
			// This is checked second, so if one currency were both primary and secondary, the
			// primary-currency message is the one raised.
			if ( projectile.getSecondaryCurrency().createLink().equals(new DocumentLink(document)) ) {
				throw new ApplicationException(new LocalizedString( 
						"Error","Disallowed Deleting Secondary Currency"));
			}
		}
	}

	/**
	 * Gültigkeit der im Dokument enthaltenen Daten prüfen.
	 * @param document
	 * 	Zu prüfendes Dokument.
	 * @return 
	 * 	<code>true</code>, wenn das Dokument gültig ist.
	 */
	protected boolean valid( Document document ) {
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		acceptChange(document);
		// The validator result is merged with any validity already on the document, including
		// anything acceptChange may have set. If either exists, the document counts as invalid,
		// even when no field carries a message.
		if ( validity == null ) {
			validity = document.getValidity();
		} else {
			validity.add( document.getValidity() );
		}
		if ( validity != null ) {
			document.setValidity(validity);
			return false;
		}
		return true;
	}
	
	/**
	 * Gültigkeit der im Dokument enthaltenen Daten prüfen. Wird aufgerufen, 
	 * wenn der Benutzer Daten ändert.
	 * @param document
	 * 	Zu prüfendes Dokument.
	 * @return 
	 * 	Immer <code>true</code>.
	 */
	protected boolean acceptChange( Document document ) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		return true;
	}
	
}

package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.project.CreditNotesLine;
import de.norvovex.project.pricing.ExternalJobPricing;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_CreditNotesLine implements ExtendedActionListener {

	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		// The event source is always treated as the credit note line document; each action command
		// below is one lifecycle or field hook.
		Document creditNoteLine = (Document) e.getSource();
		Application application = creditNoteLine.getApplication();

		// Create
		if ( e.getActionCommand().equals("AfterCreate") ) {
		} else
		// Credit geändert
		if ( e.getActionCommand().equals("OnChange_Credit") ) {
		} else
		// Anzahl Stunden geändert → Einheitspreis neu berechnen
		if ( e.getActionCommand().equals("OnChange_Hours") ) {
			// The hours comparison needs the stored copy of the line, so state 0 (a line being
			// newly created, per the note) is skipped.
			if ( creditNoteLine.getState() != 0 ) { // Im Neuanlegen kein Callback!
				Document oldLine = new DocumentImpl(creditNoteLine, true, false);
				// Notifications are turned off on the copy before the reload, so loading it does
				// not act as a change on the edited line.
				oldLine.setNotifyOn(false);
				oldLine.reload();
				double hoursNow = creditNoteLine.doubleValue("Hours");
				double hoursThen = oldLine.doubleValue("Hours");
				// Both sides are rounded to 6 decimals so that floating noise does not trigger a
				// recalculation, e.g. 2.0000000001 and 2.0 both become 2.0.
				hoursNow = Value.round(hoursNow, 6);
				hoursThen = Value.round(hoursThen, 6);
				if ( hoursNow != hoursThen ) {
					Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
					ComputationCache recalculateCache = projectile.getComputationCache();
					CreditNotesLine creditsLineUtil = new CreditNotesLine(creditNoteLine);
					// Recalculation runs only when the rounded hours really differ from the stored
					// value.
					creditsLineUtil.calculateSelf(recalculateCache, false);
				}
			}
		} else
		// Gültigkeit von Benutzereingaben prüfen
		if ( e.getActionCommand().equals("ValidityChecking") ) {
			valid(creditNoteLine);
		} else
		// Benutzereingabe übernehmen
		if ( e.getActionCommand().equals("AcceptChange") ) {
			acceptChange(creditNoteLine);
		} else
		// Nach Einfügen in die Datenbank
		if ( e.getActionCommand().equals("AfterInsert") ) {
		} else
		// Vor Update in die Datenbank
		if ( e.getActionCommand().equals("BeforeUpdate") ) {
			// LEICHTE_SPRACHE_ID: Ich berechne den Einheitspreis
			// LEICHTE_SPRACHE_TEXT: Ich rufe den Algorithmus
			CreditNotesLine.calculateUnitPrice(creditNoteLine, false);
			// The unit price is computed before the rights are set. Rights are only created when
			// the Credit header has a Project link; header rights are adopted in either case.
			try {
				DocumentLink creditLink = creditNoteLine.documentLinkValue("Credit");
				Document credit = application.getDocument(creditLink);
				if ( credit.getValue("Project").documentLinkValue() != null ) {
					new CreditNotesLine(creditNoteLine).createRights(false);
				}
				new CreditNotesLine(creditNoteLine).adoptHeaderRights(false);
			}
			catch ( DataNotFoundException ex ) {
				// Stimmt so.
			}
			catch ( DatastoreException ex ) {
				// Datastore and access errors are only logged, so the update goes on and the
				// project currency amount below is still set.
				application.log(ex);
			}
			catch ( AccessException ex ) {
				application.log(ex);
			}
			// This runs after the rights block whatever happened there.
			ExternalJobPricing.setProjectCurrencyAmount(creditNoteLine, false);
		} else
		// Nach Update in die Datenbank
		if ( e.getActionCommand().equals("AfterUpdate") ) {
		} else
		// Nach dem Löschen
		if ( e.getActionCommand().equals("AfterDelete") ) {
		} else
		// Vor Insert in die Datenbank
		if ( e.getActionCommand().equals("BeforeInsert") ) {
			ExternalJobPricing.setProjectCurrencyAmount(creditNoteLine, true);
		}
	}

	/**
	 * Gültigkeit der im Dokument enthaltenen Daten prüfen.
	 * @param creditNoteLine
	 * 	Zu prüfendes Dokument.
	 * @return 
	 * 	<code>true</code>, wenn das Dokument gültig ist.
	 */
	protected boolean valid( Document creditNoteLine ) {
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate(creditNoteLine);
		// This runs before the document's own validity is read, so anything it sets is merged into
		// the result.
		acceptChange(creditNoteLine);
		if ( validity == null ) {
			validity = creditNoteLine.getValidity();
		}
		else {
			validity.add(creditNoteLine.getValidity());
		}
		// If both the validator result and the document's validity are null, the line counts as
		// valid and nothing is stored.
		if ( validity != null ) {
			creditNoteLine.setValidity(validity);
			return false;
		}
		return true;
	}
	
	/**
	 * Gültigkeit der im Dokument enthaltenen Daten prüfen. Wird aufgerufen, 
	 * wenn der Benutzer Daten ändert.
	 * @param creditNoteLine
	 * 	Zu prüfendes Dokument.
	 * @return 
	 * 	Immer <code>true</code>.
	 */
	protected boolean acceptChange( Document creditNoteLine ) {
		DocumentValidity validity = null;
		if ( validity != null ) {
			creditNoteLine.setValidity(validity);
			return false;
		}
		return true;
	}
}

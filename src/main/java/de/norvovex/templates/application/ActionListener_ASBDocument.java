package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import java.awt.event.ActionEvent;

public class ActionListener_ASBDocument extends DefaultTemplateActionListener {


	@Override
	public void actionPerformed(ActionEvent e) throws Exception {
		// Diese Ereignismethode wird auf der Dokumentinstanz ausgeführt, an
		// die der ActionListener gebunden ist.;

		super.actionPerformed(e);
	} 
	
	private boolean acceptChange(Document document) {
    // Nehmen Sie alle oberflächennahen Änderungen am Dokumentenstatus
		// vor, die unabhängig von der Plausibilität vorgenommen werden
		// können;
		// (Berechnung abhängiger Felder, Formatierungen, ...);
		// Optional:
		// Weisen Sie ein Objekt der Klasse DocumentValidity zu, wenn Sie
		// die Änderungen aufgrund fehlender Plausibilität verwerfen
		// wollen:
		DocumentValidity v = null;
		if (v != null) {
			// return false bedeutet:
			// Änderungen zurückrollen, Validitiy in das Dokument einsetzen
			// und das Dokument bei Bedarf/Interaktion in der Übersicht rot
			// einfärben.;
			document.setValidity(v);
			return false;
		}
		// OK, Änderungen akzeptieren
		return true;
	}
	
	/**
	 * Merges the validator result with the validity already on the document. If either exists, it
	 * is stored and false rejects the change.
	 */
	@Override
	public boolean validityChecking(ActionEvent e, Document document) {
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity v = validator.validate(document);
		// Runs before the merge, so any validity it sets on the document is included.
		acceptChange(document);

        // When the validator finds nothing, the document's own validity alone decides.
        if (v == null) {
        	v = document.getValidity();
        } else {
        	v.add(document.getValidity());
        }		
        
		if (v != null) {
			document.setValidity(v);
			return false;
		}
		return true;
	}
	

}

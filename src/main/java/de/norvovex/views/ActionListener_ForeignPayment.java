/*
 * Handles actions from a foreign payment view; only OnConfirm_Receipt is acted on. It stamps Date
 * with a new DateTime and sets Receipt to the linked invoice's InvoiceTotal, or to 0.0 when the
 * link is empty or loading the invoice fails, with the error passed to handleException.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;

public class ActionListener_ForeignPayment implements ExtendedActionListener {

	public void actionPerformed(ActionEvent e) throws Exception {
		View v = (View) e.getSource();
		Application application = v.getApplication();
		Document document = v.getDocument();
		
		if (e.getActionCommand().equals("OnConfirm_Receipt")) {

			DateTime dateTime = new DateTime();
			Document fi = null;
			double inTotal = 0.0;

			// The date is set before the invoice is loaded, so it is stamped even if loading
			// fails.
			document.setValue("Date", new Value(dateTime));
			
			try {
				// Setze Betrag auf den Rechnungsbetrag (InvoiceTotal)
				// dieser Rechnung
				DocumentLink link = document.documentLinkValue("Invoice");
				if (link != null) {
					link.setAccessControl(false);
					fi = application.getDocument(link);
				}
			}
			catch (DatastoreException ex) {
				application.handleException(ex);
			}
			catch (AccessException ex) {
				application.handleException(ex);
			}
			
			
			if (fi != null)
				inTotal = fi.doubleValue("InvoiceTotal");
			// Example: with no invoice loaded, Receipt becomes 0.0 rather than being left
			// unchanged.
			document.setValue("Receipt", new Value(inTotal));
		}
		
	}

}

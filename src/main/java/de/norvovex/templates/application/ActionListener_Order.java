/*
 * Handles document events for orders. AfterCreate links the current user as Employee and stamps
 * today's date as OrderDate. ValidityChecking merges the generic validator's result with the
 * document's validity, then adds a field error when another order already uses the same Number.
 * Every other command, including the listed insert, update, change and delete events, leaves the
 * order unchanged.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

/**
 * Action listener for the document type "Order"
 */
public class ActionListener_Order implements ExtendedActionListener {

	@Override
	public void actionPerformed(ActionEvent e) throws Exception {

		Document order = (Document) e.getSource();

		if (e.getActionCommand().equals("AfterCreate")) {

			Application app = order.getApplication();
			Projectile projectile = (Projectile) app
					.getComponentOfType(Projectile.class);
			Document user = projectile.getUser();

			if (user != null) {
				user.getValue("Employee");
				// The Employee link is set only when a current user exists; otherwise it keeps any
				// prior value.
				order.setValue("Employee", new DocumentLink(user));
			}

			DateTime today = app.now();

			// OrderDate is stored as a Value of type code 5 built from the application's current
			// time.
			order.setValue("OrderDate", new Value(today, (byte) 5));

		} else if (e.getActionCommand().equals("AfterInsert")
				|| e.getActionCommand().equals("AfterUpdate")) {

		}

		else if (e.getActionCommand().equals("ValidityChecking")) {

			// The boolean from valid is not used here; the result reaches the caller only through
			// the validity stored on the order.
			valid(order);

		} else if (e.getActionCommand().equals("AcceptChange")) {

			acceptChange(order);

		}

		/*
		 * OnChange Events
		 */
		else if (e.getActionCommand().equals("OnChange_Budget")) {

		}

		/*
		 * Delete Events
		 */
		else if (e.getActionCommand().equals("BeforeDelete")) {

		}

	}

	/**
	 * Check the order.
	 */
	protected boolean valid(Document _document) {

		Application app = _document.getApplication();
		Projectile projectile = (Projectile) app
				.getComponentOfType(Projectile.class);

		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate(_document);

		acceptChange(_document);

		// The validator's result is merged with the validity already on the document, so existing
		// problems are kept alongside new ones.
		if (validity == null) {
			validity = _document.getValidity();
		} else {
			validity.add(_document.getValidity());
		}
		
		// Dokumentennummer darf nicht mehrfach vergeben werden
		if (_document.hasValue("Number") && !_document.getValue("Number").isNull()) {
			// This runs without access control, so orders the user cannot see are searched too. It
			// matches on Number and also filters on this order's OrderID; any hit counts as a
			// duplicate.
			Query query = new Query();
			query.setAccessControl(false);
			query.setDocumentType("Order");
			query.addQueryExpression(new QueryExpression("Number",
					(byte) 0, _document.getValue("Number")));
			query.addQueryExpression(new QueryExpression("OrderID",
					(byte) 1, _document.getValue("OrderID")));
			CollectionDocument result = app.performQuery(query);
			if (result.getDocumentCount() > 0) {
				// If nothing was invalid so far, a new validity is created so that the duplicate
				// number alone still fails the check.
				if (validity == null) {
					validity = new DocumentValidity(_document,
							(byte) 0, null);
				}
				validity.invalidateField("Number",
						(byte) 2,
						app.getCaption(
										"Validity",
										"The number chosen for this order is already being used by another order"));
			}
		}		

		// Any validity present, whether from the validator, the document or the duplicate check,
		// is stored on the order and makes the check return false.
		if (validity != null) {
			_document.setValidity(validity);
			return false;
		}
		return true;
	}

	protected boolean acceptChange(Document order) {

		DocumentValidity validity = null;

		if (validity != null) {
			order.setValidity(validity);
			return false;
		}
		return true;
	}

}

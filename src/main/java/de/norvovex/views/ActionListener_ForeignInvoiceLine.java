/*
 * Handles the action commands sent by a view that shows a foreign invoice line, one if/else-if
 * chain picking the branch by command name. Branches recompute AmountInternal from the item price
 * or the order line, copy employee and project from a travel detail, and narrow the Contact
 * choices to the supplier's unblocked contacts. Others map or demap anticipated invoices, open
 * small edit dialogs that write back to the line and save it, reset the check status, or start a
 * new line for the same invoice. After the chain, two separate checks handle removing the order
 * line link and toggling ToBeBilled. loadContacts is static and works on whatever view it is
 * given.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.util.CollectionReturnCode;
import com.infodesire.v20.document.util.DocumentUtils;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.multiselect.IncludeTarget;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.util.DateTime;

import de.norvovex.modules.multiCurrency2.MultiCurrencyUtils;
import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel.util.ForeignInvoiceUtil;
import de.norvovex.pmkernel2.constants.DocumentStatus;
import de.norvovex.project.ForeignInvoice;
import de.norvovex.project.Item;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Holds no fields: every call reads the view and the document from the event source, so one
 * instance can serve any number of views.
 */
public class ActionListener_ForeignInvoiceLine implements
		ExtendedActionListener {

	@SuppressWarnings("all")
	public void actionPerformed(ActionEvent e) throws Exception {

		// The event source must be a View, or the cast throws ClassCastException.
		View v = (View) e.getSource();

		Document document = v.getDocument();
		Application application = document.getApplication();

		// Confirming either the item or the quantity runs the same recomputation, so changing one
		// of them always refreshes the amount.
		if (e.getActionCommand().equals("OnConfirm_Item")
				|| e.getActionCommand().equals("OnConfirm_NumberItem")) {
			/*
			 * Festlegen des Betrags aus dem Artikelpreis beim Aendern des
			 * Artikels oder der Anzahl.
			 */

			if (document.hasValue("NumberItemDbl")
					&& document.hasValue("Item")) {
				Document itemDoc = null;
				double numberItem = 1.0;
				// An empty quantity counts as 1 and is written back, so the field shows the
				// quantity the calculation used.
				if (document.getValue("NumberItemDbl").isNull()) {
					document.setValue("NumberItemDbl", new Value(numberItem));
				} else {
					numberItem = document.doubleValue("NumberItemDbl");
				}
				if (!document.getValue("Item").isNull()) {
					DocumentLink itemLink = document
							.documentLinkValue("Item");
					itemLink.setAccessControl(false);
					// If loading fails, the exception goes to the application and itemDoc stays
					// null, which is then passed to getItemPrice as it is.
					try {
						itemDoc = application
								.getDocument(itemLink);
					} catch (DatastoreException ex) {
						application.handleException(ex);
					} catch (AccessException ex) {
						application.handleException(ex);
					}

					// The price date defaults to now and becomes the invoice date when the line
					// has an invoice with one, so prices follow the invoice's date.
					DateTime date = application.getLocalTime()
							.now();
					if (!document.getValue("Invoice")
							.isNull()) {
						Document invoice = document
								.followLink("Invoice",
										false);
						if (invoice != null) {
							if (!invoice.getValue("InvoiceDate")
									.isNull()) {
								date = invoice
										.dateValue("InvoiceDate");
							}
						}
					}

					Item.ItemPriceUtil ipu = Item.getItemPrice(
							itemDoc, date);

					// The rate stays 1.0 unless the MultiCurrency2 module is present and the
					// Project link resolves; a failure while following Project is only logged.
					boolean multiCurrency2 = application
							.hasModule("MultiCurrency2");
					double conversionRate = 1.0;
					if (multiCurrency2) {
						Document project = null;
						try {
							project = document.followLink("Project", false);
						} catch (Exception ex) {
							application.log(ex);
						}
						if (project != null) {
							conversionRate = MultiCurrencyUtils.getConversionRate(project, itemDoc,
									date, false);
						}
					}
					Value takeSellingPrice = document.getProperty("Item",
							"TakeSellingPrice");
					document.getProperty("Item",
							"UseSellingPrice");

					// Example: quantity 3, selling price 10 and rate 1.2 give 36; the purchase
					// price is used instead when TakeSellingPrice is missing or false.
					if (takeSellingPrice != null
							&& takeSellingPrice.booleanValue()) {
						document.setValue("AmountInternal", numberItem
								* ipu.getSellingPrice() * conversionRate);
					} else {
						document.setValue("AmountInternal", numberItem
								* ipu.getPurchasePrice() * conversionRate);
					}
				}

			}
		} else if (e.getActionCommand().equals("OnConfirm_TravelDetail")) {

			if (document.hasValue("TravelDetail")
					&& !document.getValue("TravelDetail").isNull()) {
				try {
					// Setze den Mitarbeiter und das Projekt automatisch
					Value emp = document.getLinkedValue(null,
							"TravelDetail.TravelApplication.Employee", false);
					document.setValue("Employee", emp);
					Value proj = document.getLinkedValue(null,
							"TravelDetail.TravelApplication.Project", false);
					document.setValue("Project", proj);
				} catch (Exception ex) {
					application.log(ex);
				}
			}
		} else if (e.getActionCommand().equals("OnConfirm_Supplier")) {
			// zeige nur die Kontakte des Lieferanten an
			loadContacts(v);

		} else if (e.getActionCommand().equals("MapAnticipatedInvoices")) {

			/*
			 * Prüfen, ob die Zuordnung der Rechnungen gemappt werden soll.
			 * Kriterium ist der Status der Zielrechnung. Nur bei einer
			 * abgerechneten Rechnung darf ein Mapping der Eingangslinie
			 * stattfinden
			 */
			Document invoice = document.followLink(
					"Invoice", false);
			if (invoice != null) {
				// A missing status counts as NO_INVOICE, so it fails the BILLED check and the
				// warning is shown.
				String status = InvoiceStatus.NO_INVOICE
						.toString();
				if (!invoice.getValue("InvoiceStatus").isNull()) {
					status = invoice
							.stringValue("InvoiceStatus");
				}
				if (!status.equals(InvoiceStatus.BILLED
						.toString())) {
					String msg = application.getCaption(
							"Warning",
							"Mapping of anticipated invoices may "
									+ "only be performed for billed foreign invoices");

					v.showDialog(new ViewDialog(
							(byte) 1, msg, null));
					// Returning here keeps the mapping from running for any invoice that is not
					// billed.
					return;
				}

				ForeignInvoice.mapAnticipatedInvoices(
						invoice, document, v);
			}
		} else if (e.getActionCommand().equals("DeMapAnticipatedInvoices")) {
			Document invoice = document.followLink(
					"Invoice", false);
			// Demapping has no status check; it runs whenever the line has an invoice.
			if (invoice != null) {
				ForeignInvoice.deMapAnticipatedInvoices(
						invoice, document);
			}
		} else if (e.getActionCommand().equals("ResetCheckStatus")) {
			// Aktion, um den Checkstatus der Eingangszeile zurueckzusetzen
			if (document.hasValue("DocumentChecked")) {
				// The reset status is saved at once, and rightsChanged is called only after the
				// save succeeds.
				document.setValue("DocumentChecked",
						DocumentStatus.UNCHECKED.getName());
				try {
					document.save(true);
					document.rightsChanged();
				} catch (ApplicationException ex) {
					application.log(ex);
				} catch (DatastoreException ex) {
					application.log(ex);
				}
			}
		} else if (e.getActionCommand().equals("EditReceiptOfGoodsLines")) {
			// Ändern eines Feldes auf der Eingangslinie

			final Document dialogDocument = new Document(application);
			DocumentLink line = document
					.createDocumentLink();
			line.setAccessControl(false);
			try {
				// The temporary document gets the editable field with its field definition, the
				// project hidden, and a hidden Document value pointing back to the line, which the
				// OK handler uses to load the line again.
				dialogDocument.add(
						document.getField("ReceiptOfGoodsLines"), document
								.getValue("ReceiptOfGoodsLines"));
				dialogDocument
						.add(document.getField("Project"), document
								.getValue("Project"));
				dialogDocument.setProperty("Project", "Visible",
						new Value(false));
				dialogDocument.addValue("Document", new Value(
						document), false);
				dialogDocument.setProperty("Document", "Visible",
						new Value(false));
			} catch (DuplicateValueException ex) {
				// Kann in diesem Fall nicht vorkommen
			}

			String caption = application.getCaption("Action",
					"EditReceiptOfGoodsLines");
			String header = "<STRONG>" + caption + "</STRONG><BR>";
			// The dialog reports its button as the command; "OK" writes the value back, and any
			// other command just closes the dialog.
			SimpleInputDialog dialog = new SimpleInputDialog(header,
					dialogDocument, new ExtendedActionListener() {

						public void actionPerformed(ActionEvent e)
								throws Exception {
							View view = (View) e.getSource();
							Document data = view.getDocument();
							Application application = data
									.getApplication();

							if (e.getActionCommand().equals("OK")) {
								Document foreignInvoiceLine = application
										.getDocument(data
												.documentLinkValue("Document"));
								// The edited value is copied onto the freshly loaded line; a
								// failed save is only logged, and the dialog still closes.
								foreignInvoiceLine.setValue("ReceiptOfGoodsLines", data.getValue("ReceiptOfGoodsLines"));
								
								try {
									foreignInvoiceLine.save(true);
								}
								catch (DatastoreException ex) {
									application.log(ex);
								}
								
								application.close(view);
								// The difference is recalculated after the dialog closes, on the
								// loaded line, even when the save failed.
								ForeignInvoiceUtil
										.recalculateDifferenceForTheLine(
												foreignInvoiceLine,
												foreignInvoiceLine
														.getApplication());
							} else {
								application.close(view);
							}

						}

					});
			application.show(dialog);
		} else if (e.getActionCommand().equals(
				"SetParentLineForReceiptOfGoods")) {
			// ändern eines Feldes auf der Eingangslinie

			final Document dialogDocument = new Document(application);
			DocumentLink line = document
					.createDocumentLink();
			line.setAccessControl(false);
			try {
				// Same dialog pattern as EditReceiptOfGoodsLines, this time for
				// ParentLineForReceiptOfGoods.
				dialogDocument.add(document
						.getField("ParentLineForReceiptOfGoods"), document
						.getValue("ParentLineForReceiptOfGoods"));
				dialogDocument
						.add(document.getField("Project"), document
								.getValue("Project"));
				dialogDocument.setProperty("Project", "Visible",
						new Value(false));
				dialogDocument.addValue("Document", new Value(
						document), false);
				dialogDocument.setProperty("Document", "Visible",
						new Value(false));
			} catch (DuplicateValueException ex) {
				// Kann in diesem Fall nicht vorkommen
			}

			String caption = application.getCaption("Action",
					"SetParentLineForReceiptOfGoods");
			String header = "<STRONG>" + caption + "</STRONG><BR>";
			SimpleInputDialog dialog = new SimpleInputDialog(header,
					dialogDocument, new ExtendedActionListener() {

						public void actionPerformed(ActionEvent e)
								throws Exception {
							View view = (View) e.getSource();
							Document data = view.getDocument();
							Application application = data
									.getApplication();

							if (e.getActionCommand().equals("OK")) {
								Document foreignInvoiceLine = application
										.getDocument(data
												.documentLinkValue("Document"));
								// Only ParentLineForReceiptOfGoods is copied back; saving, closing
								// and recalculating then run in the same order as the other
								// dialog.
								foreignInvoiceLine.setValue("ParentLineForReceiptOfGoods", data.getValue("ParentLineForReceiptOfGoods"));
								
								try {
									foreignInvoiceLine.save(true);
								}
								catch (DatastoreException ex) {
									application.log(ex);
								}
								
								application.close(view);
								ForeignInvoiceUtil
										.recalculateDifferenceForTheLine(
												foreignInvoiceLine,
												foreignInvoiceLine
														.getApplication());
							} else {
								application.close(view);
							}

						}

					});
			application.show(dialog);
		}
		else if (e.getActionCommand()
				.equals("OnConfirm_PercentCompleted")) {
			// Betrag anteilig aus dem Betrag der Auftragslinie berechnen
			if (!document.getValue("OrderLine").isNull()) {
				Document orderLine = document
						.followLink("OrderLine");
				// Example: an order line of 2000 with PercentCompleted 25 gives 500, and an empty
				// percentage takes the full 2000; the percentage is read on a 0–100 scale.
				double orderLineAmount = orderLine
						.doubleValue("AmountInternal");
				if (!document.getValue("PercentCompleted")
						.isNull()) {
					double percent = document
							.doubleValue("PercentCompleted");
					Value amountInternal = new Value(orderLineAmount
							* percent / 100.0);
					document.setValue("AmountInternal",
							amountInternal);
				} else {
					Value amountInternal = new Value(orderLineAmount);
					document.setValue("AmountInternal",
							amountInternal);
				}
			}
		} else if (e.getActionCommand().equals("OnConfirm_Project")) {
			/*
			 * Festlegen des OriginalProject-Feldes, falls noch nicht gesetzt.
			 */
			if (document.hasValue("OriginalProject")
					&& document.getValue("OriginalProject").isNull()) {
				document.setValue("OriginalProject", document
						.getValue("Project"));
			}
		} else if (e.getActionCommand().equals("EditDescriptionAndCheckStatus")) {
			// Aendern der Beschreibung und des Checkstatus der Eingangslinie

			Document dialogDocument = new Document(application);

			try {
				// Each dialog field is created empty, then filled from the line; Description gets
				// a Size property of 255.
				dialogDocument.addValue("Description", new Value((byte) 0),
						false);
				dialogDocument.setValue("Description", new Value(document
						.stringValue("Description")));
				dialogDocument.setProperty("Description", "Size", new Value(
						"255"));

				dialogDocument.addValue("DocumentChecked", new Value((byte) 0),
						false);
				dialogDocument.setValue("DocumentChecked", new Value(document
						.getValue("DocumentChecked")));
				// The status values come from the TravelCheckState collection, with captions taken
				// from the Value.DocumentChecked category.
				dialogDocument.setProperty("DocumentChecked", "Collection",
						new Value("TravelCheckState"));
				dialogDocument.setProperty("DocumentChecked", "CaptionsCategory", new Value("Value.DocumentChecked"));

				// wir benötigen diesen Link um das Dokument später nochmals zu
				// laden
				dialogDocument.addValue("ForeignInvoiceLine", new Value(document
						.createDocumentLink()), false);

			} catch (DuplicateValueException ex) {
				// duplicate fieldname, can never happen
			}

			View dialog = application.getViewManager().createView();
			dialog.setDocument(dialogDocument);

			dialog.setCaption(application.getCaption("Application",
					"Alter fields"));

			ViewComponent comp;
			// Components sit on a grid: labels in column 0, inputs in column 1, Description on row
			// 1 and the status on row 2; line += 2 then puts the OK button on row 4, leaving row 3
			// empty.
			int line = 1;

			comp = dialog.createViewComponent((byte) 1,
					"Label_Description", 0, line, 1, 1);
			LabelComponent labelComp = (LabelComponent) comp;
			labelComp.setCaption(application.getCaption("Document", "Description"));
			dialog.install(comp);

			comp = dialog.createViewComponent((byte) 3, "Description",
					1, line, 1, 1);
			dialog.install(comp);

			line++;
			comp = dialog.createViewComponent((byte) 1, "Label_Status", 0,
					line, 1, 1);
			labelComp = (LabelComponent) comp;
			labelComp.setCaption(application.getCaption("Document", "DocumentChecked"));
			dialog.install(comp);

			comp = dialog.createViewComponent((byte) 3,
					"DocumentChecked", 1, line, 1, 1);
			dialog.install(comp);

			line += 2;
			comp = dialog.createViewComponent((byte) 2, "OK", 1, line, 1,
					1);
			labelComp = (LabelComponent) comp;
			labelComp.setCaption("OK");
			((ButtonComponent) comp).setOnAction("actionEvent:OK");
			dialog.install(comp);

			dialog.setActionListener(new ExtendedActionListener() {

				@SuppressWarnings("all")
				public void actionPerformed(ActionEvent e) throws Exception {
					String command = e.getActionCommand();
					View v = (View) e.getSource();
					Document d = v.getDocument();
					Application application = d.getApplication();

					// Only OK is handled; the dialog has no other button.
					if (command.equals("OK")) {
						// If a field is empty, don't set the field status
						if (d.getValue("Description").isNull()
								|| d.getValue("DocumentChecked").isNull()) {
							String msg = application.getCaption("Application",
									"Fields have be set");
							v.showMessage(msg);
						} else {

							String descr = d.stringValue("Description");
							String status = d.stringValue("DocumentChecked");
							// The line is loaded again through the link stored in the dialog
							// document, so the values are written to the line itself.
							Document fil = d.documentLinkValue(
									"ForeignInvoiceLine").checkDocument();
							fil.setValue("Description", new Value(descr));
							fil.setValue("DocumentChecked", new Value(status));
							// Save errors go to handleException, and the dialog closes either way.
							try {
								fil.save(true);
								fil.rightsChanged();
							} catch (DatastoreException ex) {
								application.handleException(ex);
							} catch (ApplicationException ex) {
								application.handleException(ex);
							}

							application.close(v);
						}
					}
				}

			});
			application.showView(dialog);

		} else if (e.getActionCommand().equals("NewEmptyDocumentFromTemplate")) {
			/*
			 * Von der bisherigen Eingangslinie wird nur die Rechnung uebernommen
			 */
			Document din = application
					.createDocument("ForeignInvoiceLine");
			// Only the invoice is taken over from the current line; all other fields of the new
			// line are left as createDocument sets them.
			din.setValue("Invoice", document.getValue("Invoice"));

			application.show(din);
		}
		
		// This check and the next one run after the chain for every command; neither command name
		// appears in the chain, so at most one of them acts.
		if (e.getActionCommand().equals("RemoveLinkToOrderLine") &&  document.hasValue("OrderLine")) {
			// OrderLine gets the same byte-8 value that loadContacts writes into Contact; the line
			// is then saved and the view redrawn.
			document.setValue("OrderLine", new Value((byte) 8));
			document.save(true);
			v.redisplay();
		}
		if (e.getActionCommand().equals("ChangeToBeBilled")) {
			// ToBeBilled can be flipped only while InvoiceHeader is empty; otherwise an error says
			// the line belongs to an outgoing invoice.
			if (document.getValue("InvoiceHeader").isNull()) {
				document.setValue("ToBeBilled", !document.booleanValue("ToBeBilled"));
				document.save(true, false);
			}
			else {
				v.showError(Phrase.cannotChangeReason(Loc.name("ToBeBilled"), Phrase.belongsTo(Loc.name("ForeignInvoiceLine"), Loc.name("OutgoingInvoice"))));
			}
		}
			
	}

	/**
	 * Adds all specific contacts of the supplier to the contact field
	 * (addressbook), so the user could choose only from them, no from all.
	 *
	 * Activated when changing the supplier.
	 */

	@SuppressWarnings("unchecked")
	public static void loadContacts(View v) {

		Application application = v.getApplication();
		Document doc = v.getDocument();

		Document supplier = null;
		// An empty supplier link leaves supplier null; an AccessException is swallowed and leads
		// to the same no-supplier path.
		try {
			Value supplierValue = doc.getValue("Supplier");

			DocumentLink link = supplierValue.documentLinkValue();
			if (link != null) {
				supplier = application.getDocument(link);
			}
		}
		catch (DatastoreException ex) {
			application.log(ex);
		}
		catch (AccessException ex) {
		}
		// Nothing is rebound unless the view has a Contact component, but the view is redrawn in
		// every case.
		if (v.get("Contact") != null) {
			if (supplier == null) {
				// Without a supplier, Contact is bound to the shared "Empty" collection, which is
				// cleared, and its value is reset.
				CollectionManager collectionManager = application
				.getCollectionManager();
				ValueList coll = collectionManager.getCollection("Empty");
				coll.clear();
				((FieldComponent) v.get("Contact")).setQuery(null);
				((FieldComponent) v.get("Contact"))
				.setCollection("Empty");
				doc.setValue("Contact", new Value((byte) 8));
			} else {
				// The collection name comes from the supplier's string form, so each supplier gets
				// its own named collection, replaced on every call.
				String collectioName = "Contacts_Of_"
					+ supplier;

				(((FieldComponent) v.get("Contact"))).setQuery(null);
				(((FieldComponent) v.get("Contact")))
				.setCollection(collectioName);

				ValueList contacts = new ValueListImpl(supplier.getValue(
						"Contacts").collectionValue());

				// remove blocked contacts
				for (int i = 0; i < contacts.size(); i++) {
					Value v2 = contacts.get(i);
					DocumentLink l = v2.documentLinkValue();
					l.setAccessControl(false);
					Document t = null;
					try {
						t = application.getDocument(l);
						v2.setValue(l);
					}
					catch (DatastoreException ex) {
						application.log(ex);
					}
					catch (AccessException ex) {
						application.log(ex);
					}

					if (t!=null && t.hasValue("Blocked")) {
						if (t.booleanValue("Blocked")) {
							contacts.remove(i);
							i--;
						}
					}
				}

				// create new sorted collection

				ValueList contactsSorted = new ValueListImpl();

				// A TreeMap orders the contacts by caption in natural string order, e.g. "Meyer"
				// and "Adams" become Adams, Meyer; contacts with equal captions collapse to the
				// one seen last.
				TreeMap sorted = new TreeMap();
				for (int i = 0; i < contacts.size(); i++) {
					Value v2 = contacts.get(i);
					DocumentLink l = v2.documentLinkValue();
					String caption = application.getCaption(l);
					sorted.put(caption, v2);
				}
				for (Iterator c = sorted.keySet().iterator(); c.hasNext();) {
					String caption = (String) c.next();
					Value v2 = (Value) sorted.get(caption);
					contactsSorted.add(v2);
				}

				// The sorted list is stored under the name the Contact field was bound to above.
				application.getCollectionManager().setCollection(collectioName, contactsSorted);

				// Remove the contact if it is not one of the supplier's contacts

				if (!contacts.contains(doc.getValue("Contact"))) {
					doc.setValue("Contact", new Value((byte) 8));
				}
			}
		}
		v.redisplay();
	}

	/**
	 * An include target tied to one view and one collection field, whose index is fixed at
	 * construction. Each value is checked by DocumentUtils.checkAdd against that field's
	 * properties; it is added on OK, and otherwise a dialog shows the message built from the
	 * return code. A list is included value by value, so some values can be added while others are
	 * rejected.
	 */
	private class IncludeTargetImpl implements IncludeTarget {

		private Document foreignInvoiceLine;
		private View view;
		private int index;

		IncludeTargetImpl (View view, String field) {
			this.view = view;
			foreignInvoiceLine = view.getDocument();
			// The field is looked up once here, so it must exist in the view's document when the
			// target is created.
			index = view.getDocument().getIndex(field);
		}

		public boolean allowMultipleIncludes () {
			return true;
		}

		public String getCaptionsCategory () {
			return null;
		}

		public void include (Value value) {
			ValueList vl = foreignInvoiceLine.collectionValue(index);
			CollectionReturnCode r = DocumentUtils.checkAdd(vl, foreignInvoiceLine, index,
					value, false, foreignInvoiceLine.getFieldProperties(index));
			if (r == CollectionReturnCode.OK) {
				vl.add(value);
			}
			else {
				view.showDialog(new ViewDialog((byte) 2,
						r.createMessage(foreignInvoiceLine.getFieldProperties(index)).toString(view.getApplication()),
						null));
			}
		}

		public void include (ValueList values) {
			for (int i=0; i<values.size(); i++) {
				Value value = values.get(i);
				include(value);
			}
		}

	}

	}

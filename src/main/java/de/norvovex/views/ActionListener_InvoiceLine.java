/*
 * Adjusts an invoice line and its view by action command. Before the view is built, it publishes
 * the project's EDIFACT articles. Before creation and after toolbar actions, it locks hours, unit
 * price or quantity unit depending on the line's source and the billing settings.
 * AlterAbsoluteAmount opens an input dialog whose nested listener turns an absolute trade discount
 * into a percentage and a new external amount, then saves the line. Two further commands delegate
 * to InvoiceLine.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;

import de.norvovex.money.Currency;
import de.norvovex.project.InvoiceLine;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_InvoiceLine
		implements ExtendedActionListener
	{

	@Override
	public void actionPerformed(ActionEvent e)
			throws Exception
		{
		View view = (View) e.getSource();
		Application application = view.getApplication ();
		Document invoiceLine = view.getDocument();
		
		// Follows the links line → invoice → project and publishes that project's EdifactArticles
		// as the AssignedEdifactArticles collection for the view.
		if (invoiceLine.hasValue("EdifactArticle") && e.getActionCommand().equals("BeforeViewCreation")) {
			Document invoiceHeader = application.getDocument(invoiceLine.documentLinkValue("Invoice"));
			Document project = application.getDocument(invoiceHeader.documentLinkValue("Project"));
			ValueList articles = project.collectionValue("EdifactArticles");
			application.getCollectionManager().setCollection("AssignedEdifactArticles", articles);
		}

		if (e.getActionCommand().equals("BeforeViewCreation") || e.getActionCommand().equals("AfterToolbarAction")) {
			Projectile projectile = (Projectile)application.getComponentOfType(Projectile.class);
			// The locks apply only when over-billing is disallowed and the line has a source.
			if (!projectile.getSettings().getAllowOverBilling() &&
					!invoiceLine.getValue("Source").isNull())
				{
				// For a Job source without HoursOriginal, hours and unit price are enabled exactly
				// when FromForLine is true; without FromForLine only hours is disabled.
				if (invoiceLine.documentLinkValue("Source").getType().equals("Job")) {
					if (!invoiceLine.hasValue("HoursOriginal")) {
						if (invoiceLine.hasValue("FromForLine")) {
							invoiceLine.setProperty("Hours",	 "Enabled", invoiceLine.booleanValue("FromForLine"));
							invoiceLine.setProperty("UnitPrice", "Enabled", invoiceLine.booleanValue("FromForLine"));
						} else {
							invoiceLine.setProperty("Hours",	 "Enabled", false);
						}
					}
				} else {
					// For a Customer or Project source, hours are disabled only when the line also
					// has HoursOriginal.
					if (invoiceLine.hasValue("HoursOriginal") &&
						!invoiceLine.getValue("Source").isNull())
					{
						DocumentLink sourceLink = invoiceLine.documentLinkValue("Source");
						if (sourceLink != null && (sourceLink.getType().equals("Customer") || sourceLink.getType().equals("Project"))) {
							invoiceLine.setProperty("Hours", "Enabled", false);
						}
					}
				}
			}
			// With rounding compensation on, a line sourced from a Job has its quantity unit
			// locked. This check is independent of the over-billing setting.
			if (invoiceLine.hasValue("QuantityUnit") &&
					projectile.getDefault().getCompensateForRoundingDifferences() &&
					!invoiceLine.getValue("Source").isNull() &&
					invoiceLine.documentLinkValue("Source").getType().equals("Job"))
				{
				invoiceLine.setProperty("QuantityUnit",	 "Enabled", false);
			}
		}
		
		if (e.getActionCommand().equals("AlterAbsoluteAmount") && invoiceLine.hasValue("TradeDiscountAbs")) {
			// The dialog edits a separate document seeded with the line's current TradeDiscountAbs
			// and shown as a money field.
			Document dialogData = new Document(application);
			try
				{
				dialogData.addValue("TradeDiscountAbs", invoiceLine.get("TradeDiscountAbs"), false);
				dialogData.setProperty("TradeDiscountAbs", "Caption", application.getCaption("Document", "Enter"));
				dialogData.setProperty("TradeDiscountAbs", "SubType", new Value ("MONEY"));
			} catch(DuplicateValueException ex){}
			// Holds the line so the OK handler can write the result back after the dialog closes.
			class TradeDiscountAbsListener
				implements ExtendedActionListener {
				private Document invoiceLine;

				public TradeDiscountAbsListener(Document invoiceLine) {
					this.invoiceLine = invoiceLine;
				}

				@Override
				public void actionPerformed(ActionEvent actionEvent)
						throws Exception
					{
					View currentView = (View) actionEvent.getSource();
					Application app = currentView.getApplication ();
					if (actionEvent.getActionCommand().equals("OK")) {
						Document tdabsDocument = currentView.getDocument();
						double tdabs = tdabsDocument.doubleValue("TradeDiscountAbs");
						// A negative entry is clamped to 0; an empty entry stores an empty value
						// on the line instead of a number.
						if (tdabs < 0) tdabs = 0;
						if (tdabsDocument.getValue("TradeDiscountAbs").isNull()) {
							invoiceLine.setValue("TradeDiscountAbs", new Value((byte)2));
						} else {
							invoiceLine.setValue("TradeDiscountAbs", tdabs);
						}
						// The percentage is taken against AmountExternalOriginal2, e.g. 30 off 200
						// gives 15 percent and an AmountExternal of 170. A zero amount leaves the
						// percentage at 0 instead of dividing by zero.
						double amount = invoiceLine.doubleValue("AmountExternalOriginal2");
						double td = 0;
						if (amount != 0) {
							td = (tdabs / amount) * 100;
						}
						
						// Notifications are off while the two derived fields are written, so
						// neither change triggers listeners midway.
						invoiceLine.setNotifyOn (false);
						invoiceLine.setValue("AmountExternal", amount - tdabs);
						invoiceLine.setValue("TradeDiscount", td);
						invoiceLine.setNotifyOn (true);

						// The line is saved before the dialog closes.
						invoiceLine.save(true);
						
						app.close(currentView);
						
						Projectile projectile = (Projectile) app.getComponentOfType(Projectile.class);
						Currency defaultCurrency = projectile.getDefaultCurrency();

						// The confirmation goes to whichever view is current after the dialog is
						// closed, and uses the default currency's print constant.
						app.getCurrentView().showMessage(
							app.getCaption("Document", "TradeDiscountAbs") + " = " + tdabs + " " + defaultCurrency.getPrintConstant());
					} else {
						app.close(currentView);
					}
				}
			}
			application.show(new SimpleInputDialog(application.getCaption("Document", "TradeDiscountAbs"), dialogData, new TradeDiscountAbsListener(invoiceLine)));
		}
		// Amount changes and refreshes are computed by InvoiceLine on the line document itself.
		if (e.getActionCommand().equals("ChangeAmountExternalOriginal")) {
			InvoiceLine.changeAmountExternalOriginal(invoiceLine);
		}
		if (e.getActionCommand().equals("UpdateAmountExternalOriginal")) {
			InvoiceLine.updateAmountExternalOriginal(invoiceLine);
		}
	}
}

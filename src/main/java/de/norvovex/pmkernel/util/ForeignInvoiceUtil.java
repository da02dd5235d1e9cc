/*
 * For one foreign invoice line, computes the amount of its linked receipt-of-goods lines minus its
 * own amount plus its linked foreign invoice lines, then stores that difference and a status. It
 * saves the line and then its invoice header. Nothing happens unless the receipt-of-goods module
 * is present, and data or access failures are logged, not thrown.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.modules.receiptOfGoods.ReceiptOfGoodsModule;
import de.norvovex.pmkernel2.constants.ForeignInvoiceStatus;

public class ForeignInvoiceUtil {

	public static void recalculateDifferenceForTheLine(Document foreignInvoiceLine, Application application) {
		if (application.hasModule(ReceiptOfGoodsModule.MODULE_NAME)) {
			try {
				// difference between the amount of the linked receipt of goods lines
				// and the amount of this line plus its linked foreign invoice lines
				ValueList rogls = foreignInvoiceLine.collectionValue("ReceiptOfGoodsLines");
				// Links that load as null add nothing to the receipt total.
				double rogAmount = 0;
				for (int i=0; i < rogls.size(); i++) {
					Document rogl = application.load(rogls.get(i).documentLinkValue());
					if (rogl != null) {
						rogAmount = rogAmount + rogl.doubleValue("AmountInternal");
					}
				}
				ValueList fils = foreignInvoiceLine.collectionValue("LinesForReceiptOfGoods");
				// The invoiced total starts from this line's own amount before the linked lines
				// are added.
				double filAmount = foreignInvoiceLine.doubleValue("AmountInternal");
				for (int i=0; i < fils.size(); i++) {
					Document fil = application.load(fils.get(i).documentLinkValue());
					if (fil != null) {
						filAmount = filAmount + fil.doubleValue("AmountInternal");
					}
				}
				
				double diff = rogAmount - filAmount;
				
				foreignInvoiceLine.setValue("DifferenceROGAmount", new Value(diff));
				// Receipts of 100 against this line's 60 plus linked 30 give 10, so INCLUDED;
				// receipts of 80 against 90 give -10, so OPEN.
				if (diff >= 0) {
					foreignInvoiceLine.setValue("ForeignInvoiceStatus", ForeignInvoiceStatus.INCLUDED.toString());
				} else {
					foreignInvoiceLine.setValue("ForeignInvoiceStatus", ForeignInvoiceStatus.OPEN.toString());
				}
				
				//saving the line without running actions
				foreignInvoiceLine.getDatastore().activateActions(false);
				// Actions are switched off only for this save, and the finally block turns them
				// back on even if the save throws.
				try {
					foreignInvoiceLine.save(true);
				} finally {
					foreignInvoiceLine.getDatastore().activateActions(true);
				}
				//save the invoice header
				DocumentLink link = foreignInvoiceLine.getValue("Invoice").documentLinkValue();
				// The header is loaded without access control and saved with actions active again.
				link.setAccessControl(false);
				Document rogHeader = application.getDocument(link, true);
				rogHeader.save(true);
				
			} catch (DataNotFoundException e) {
				application.log(e);
			} catch (DatastoreException e) {
				application.log(e);
			} catch (ApplicationException e) {
				application.log(e);
			} catch (AccessException e) {
				application.log(e);
			}
		}
	}
	
	
}

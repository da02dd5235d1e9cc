/*
 * Both actions share setStatus, which stamps the status and date and saves, and log, which shows a
 * one-line localized message naming the invoice. cancelInvoice calls InvoiceUtilsRT only after the
 * cancelled invoice has been saved.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.project.InvoiceUtilsRT;

import java.awt.event.ActionEvent;

/**
 * View listener of invoices: billing and cancelling, as InvoiceBillingView sends them to the view
 * of each chosen invoice. Each one writes what it did to the view's log.
 */
public class ActionListener_InvoiceHeader extends DefaultViewActionListener {

	/**
	 * Bills the invoice: InvoiceStatus Billed and DateBilled now; the invoice is saved.
	 */
	public void includeInvoice( ActionEvent actionEvent, View view ) throws Exception {
		setStatus( view, InvoiceStatus.BILLED, "DateBilled" );
		log( view, "Invoice $0 billed" );
	}

	/**
	 * Cancels the invoice (its ReasonCancel is set by the caller): InvoiceStatus Cancelled and
	 * DateCancelled now; the invoice is saved and InvoiceUtilsRT.cancelInvoice corrects the
	 * preliminary invoice amount of the top project.
	 */
	public void cancelInvoice( ActionEvent actionEvent, View view ) throws Exception {
		setStatus( view, InvoiceStatus.CANCELLED, "DateCancelled" );
		InvoiceUtilsRT.cancelInvoice( view.getDocument() );
		log( view, "Invoice $0 cancelled" );
	}

	private static void setStatus( View view, InvoiceStatus status, String dateField ) throws Exception {
		Document invoice = view.getDocument();
		invoice.setValue( "InvoiceStatus", status.toString() );
		// The date is written only when the document has that field; the status is always written.
		if ( invoice.hasValue( dateField ) ) {
			invoice.setValue( dateField, Server.getServer().now() );
		}
		// One save stores the status and the date together.
		invoice.save( true );
	}

	private static void log( View view, String message ) {
		Application application = view.getApplication();
		MemoryLog log = new MemoryLog( application );
		// The invoice's caption is passed as the argument for $0 in the message.
		log.info( new LocalizedString( "InvoiceCreation", message,
				application.getCaption( view.getDocument().createDocumentLink() ) ) );
		view.showLog( log, false );
	}
}

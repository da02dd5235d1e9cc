/*
 * Handles the include command of the selection built by SelectAndIncludeUtil. The view's document
 * is that selection, its Select_<i> flags mark the ticked jobs, and the invoice is taken from the
 * view stored as CurrentInvoice. For each ticked job it writes an invoice line and then links that
 * job's matching bookings to the invoice.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.InvoiceLine;

import java.awt.event.ActionEvent;

/**
 * Listener of the selection "AddInvoice": the jobs with a customer's not yet invoiced times that
 * InvoiceCustomerTimes offers through SelectAndIncludeUtil for the invoice whose view is the
 * application data "CurrentInvoice".
 */
public class ActionListener_AddInvoice extends DefaultViewActionListener {

	/**
	 * Adds a line per ticked job to the invoice: the job's CurrentAssessableTime as hours for its
	 * CurrentAssessableCost, and the job's bookings of that customer that InvoiceCustomerTimes
	 * counts (no invoice yet, within the invoice's dates) take the invoice in InvoiceHeader. The
	 * invoice takes the job's customer in TimeBilledForCustomer, is saved and shown again. Nothing
	 * ticked leaves the invoice as it is. The selection closes.
	 */
	public void includeJobsCustomerTime( ActionEvent actionEvent, View view ) throws Exception {
		Application application = view.getApplication();
		CollectionDocument jobs = (CollectionDocument) view.getDocument();
		// CurrentInvoice must have been stored before the selection opened; it is cast to a View,
		// and that view's document is the invoice.
		View invoiceView = (View) application.getData( "CurrentInvoice" );
		Document invoice = invoiceView.getDocument();
		boolean included = false;

		for ( int i = 0; i < jobs.getDocumentCount(); i++ ) {
			// Select_i matches document i because SelectAndIncludeUtil added one flag per row in
			// the same order.
			if ( !jobs.booleanValue( "Select_" + i ) ) {
				continue;
			}
			Document job = jobs.getDocument( i );
			new InvoiceLine( invoice, job, job.doubleValue( "CurrentAssessableTime" ),
					job.doubleValue( "CurrentAssessableCost" ) ).getDocument().save( true );
			// If several ticked jobs carry TimeBilledForCustomer, the last one wins.
			if ( job.hasValue( "TimeBilledForCustomer" ) ) {
				invoice.setValue( "TimeBilledForCustomer", job.getValue( "TimeBilledForCustomer" ) );
			}
			Query query = new Query();
			query.setDocumentType( DocumentType.TIME_TRACKING_DONE );
			query.add( Query.exp( "Job", "=", new Value( job.createDocumentLink() ) ) );
			query.add( Query.exp( "Customer", "=", job.getValue( "TimeBilledForCustomer" ) ) );
			query.add( Query.exp( "InvoiceHeader", "=", new Value( (byte) 8 ) ) );
			// Each date limit is added only when the invoice has it, so an invoice with neither
			// date takes every matching booking of the job.
			if ( !invoice.getValue( "DateBegin" ).isNull() ) {
				query.add( Query.exp( "Date", ">=", invoice.getValue( "DateBegin" ) ) );
			}
			if ( !invoice.getValue( "DateEnd" ).isNull() ) {
				query.add( Query.exp( "Date", "<=", invoice.getValue( "DateEnd" ) ) );
			}
			CollectionDocument bookings = application.getDefaultDatastore().query( query );
			for ( int b = 0; b < bookings.getDocumentCount(); b++ ) {
				// Each booking is linked to the invoice and saved on its own.
				bookings.getDocument( b ).setValue( "InvoiceHeader", invoice.createDocumentLink() );
				bookings.getDocument( b ).save( true );
			}
			included = true;
		}

		// The invoice is saved and redisplayed once, after all jobs; the selection view closes in
		// every case.
		if ( included ) {
			invoice.save( true );
			invoiceView.redisplay();
		}
		application.close( view );
	}
}

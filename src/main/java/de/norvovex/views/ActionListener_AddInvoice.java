package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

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
	 * CurrentAssessableCost. The invoice takes the job's customer in TimeBilledForCustomer, is
	 * saved and shown again. Nothing ticked leaves the invoice as it is. The selection closes.
	 */
	public void includeJobsCustomerTime( ActionEvent actionEvent, View view ) throws Exception {
		Application application = view.getApplication();
		CollectionDocument jobs = (CollectionDocument) view.getDocument();
		View invoiceView = (View) application.getData( "CurrentInvoice" );
		Document invoice = invoiceView.getDocument();
		boolean included = false;

		for ( int i = 0; i < jobs.getDocumentCount(); i++ ) {
			if ( !jobs.booleanValue( "Select_" + i ) ) {
				continue;
			}
			Document job = jobs.getDocument( i );
			new InvoiceLine( invoice, job, job.doubleValue( "CurrentAssessableTime" ),
					job.doubleValue( "CurrentAssessableCost" ) ).getDocument().save( true );
			if ( job.hasValue( "TimeBilledForCustomer" ) ) {
				invoice.setValue( "TimeBilledForCustomer", job.getValue( "TimeBilledForCustomer" ) );
			}
			included = true;
		}

		if ( included ) {
			invoice.save( true );
			invoiceView.redisplay();
		}
		application.close( view );
	}
}

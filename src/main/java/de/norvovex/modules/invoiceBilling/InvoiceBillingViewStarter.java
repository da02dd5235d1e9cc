/*
 * Asks for a period and optional projects, then opens an InvoiceBillingView in billing mode.
 * perform builds a parameter document with a named period, Start and End dates defaulting to the
 * last calendar month, and a Projects select list. The dialog's listener refreshes Start and End
 * when a period is picked and rejects an End before Start. Otherwise it hands the dialog's
 * document to findInvoices with include true.
 */
package de.norvovex.modules.invoiceBilling;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.common.constants.NamedPeriod;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import java.awt.event.ActionEvent;
import java.util.Calendar;

/**
 * Action to bill invoices.
 */
public class 	InvoiceBillingViewStarter
	extends		GeneralAction {

	public void perform(Object source) {
		Document				data = new DocumentImpl(application);
		DocumentTemplate		projectTemplate = application.getTemplate("Project");

		// First day of the previous month:
		DateTime				begin = new DateTime();
		// Example: on 15 May the day becomes 1 May, then 1 April; end becomes 1 May minus one day,
		// 30 April. This matches the default LAST_CALENDAR_MONTH period.
		begin.set(Calendar.DATE, 1);
		begin.add(Calendar.MONTH, -1);

		// Last day of that month:
		DateTime				end = new DateTime(begin);
		end.add(Calendar.MONTH, 1);
		end.add(Calendar.DAY_OF_MONTH, -1);

		try {
			data.addValue("ChartPeriod", new Value(NamedPeriod.LAST_CALENDAR_MONTH.toString()), false);
			data.setProperty("ChartPeriod", "Caption", new Value(application.getCaption("InvoiceCreation", "Billing time frame")));
			data.setProperty("ChartPeriod", "Collection", new Value("ChartPeriods"));
			data.setProperty("ChartPeriod", "OnConfirm", new Value("actionEvent:ConfirmChartPeriod"));

			data.addValue("Start", new Value(begin, (byte) 4), false);
			data.addValue("End", new Value(end, (byte) 4), false);
			data.addValue("Projects", new Value(new ValueListImpl(application)), false);

			// The select box uses the query name findInvoices falls back on when nothing is
			// chosen, so an empty selection covers every project offered here.
			if(projectTemplate.hasValue("ILVRelevant"))
				data.setProperty("Projects", "Query", new Value(InvoiceBillingView.PROJECT_QUERY_ILV));
			else
				data.setProperty("Projects", "Query", new Value(InvoiceBillingView.PROJECT_QUERY));
			data.setProperty("Projects", "DefaultType", new Value("DOCUMENT_LINK"));
			data.setProperty("Projects", "IsSelectBox", new Value("1"));
		}
		catch(DuplicateValueException ex) {
			// Tritt nicht auf
		}

		String					header = application.getCaption("InvoiceCreation", "Bill invoices");
		String					caption = application.getCaption("InvoiceCreation", "Please state the time in question and narrow down the choice of projects");

		SimpleInputDialog		dialog = new SimpleInputDialog("<STRONG>" + header + "</STRONG><BR>" + caption, data, new ExtendedActionListener() {
			@Override
			public void 	actionPerformed(ActionEvent e) throws Exception {
				View			view = (View)e.getSource();
				Document		data = view.getDocument();

			    if(e.getActionCommand().equals("Cancel")) {
			    	application.close(view);
			    	return;
			    }
			    // Picking a named period overwrites Start and End with its bounds and redraws the
			    // dialog; a null period name leaves the typed dates.
			    if(e.getActionCommand().equals("ConfirmChartPeriod")) {
			       	View			parameterView = (View)e.getSource();
					Document		parameterData = parameterView.getDocument();

					String			periodName = parameterData.stringValue("ChartPeriod");
					if(periodName != null) {
						TimePeriod		period = DateUtils.createPeriod(periodName);
						parameterData.setValue("Start", period.getStart());
						parameterData.setValue("End", period.getEnd());
					}
	            	parameterView.redisplay();
			    }
			    else {
					DateTime		start = null;
					if(data.getValue("Start").isNull() == false)
						start = data.dateValue("Start");
				    DateTime		end = null;
					if(data.getValue("End").isNull() == false)
						end = data.dateValue("End");

					// Any other command validates and searches. A missing Start or End skips the
					// order check and leaves that side unbounded; wrong order keeps the dialog
					// open with an error.
					if(start != null && end != null && end.compare(start) < 0) {
						String		message = application.getCaption("Validity", "Begin and End in wrong order");
						view.showDialog(new ViewDialog((byte) 2, message.toString(), null));
					}
					else {
						// The dialog's own document supplies Start, End and Projects; the input
						// dialog is left open.
						CollectionDocument 		invoices = InvoiceBillingView.findInvoices(application, data, true);
						application.show(new InvoiceBillingView(application, data, invoices, true));
					}
			    }
			}
		});
		application.show(dialog);
	}
}

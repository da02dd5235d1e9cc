/*
 * Lists invoice headers for billing or cancelling and applies the chosen action to each ticked
 * one. A starter action passes its dialog document to findInvoices, which turns Start, End and
 * Projects into an InvoiceHeader query. The starter then constructs this view with the result and
 * the same include flag: true means open invoices to bill, false means billed invoices to cancel.
 * install builds one grid row per invoice, storing each row's values under names suffixed with its
 * index. On Confirm, actionPerformed reads those names back, so the invoices collection is what
 * ties row indices to documents.
 */
package de.norvovex.modules.invoiceBilling;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.RapidView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.gui.LogView;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * View to bill or cancel invoices.
 */
public class 	InvoiceBillingView
	extends		BasicView
	implements	ExtendedActionListener {

	/**
	 * Query for the projects used when no projects are selected.
	 */
	public static String		PROJECT_QUERY		= "ActiveTopProjects";
	
	/**
	 * Query name used instead of PROJECT_QUERY whenever the Project template has an ILVRelevant
	 * value; the starters hand the same name to their Projects select box.
	 */
	public static String		PROJECT_QUERY_ILV	= "ILVProjects";
	
	/**
	 * Row i of the grid shows document i of this collection; it is cleared after Confirm.
	 */
	private CollectionDocument	invoices;
	/**
	 * True for billing, false for cancelling; it picks the rav file, the captions, whether the
	 * ReasonCancel field appears and which action Confirm runs.
	 */
	private boolean				include				= true;

//-------------------------------------------------------------------------------------

	/**
	 * @param include if true invoices of state NO_INVOICE will be included, otherwise billed invoices will be included.
	 */
	public 			InvoiceBillingView(Application application, Document data, CollectionDocument invoices, boolean include) {
		super(application);
		// The document has to exist before install(), which adds every row value and ReasonCancel
		// to it.
		getDocument(true);
		this.invoices = invoices;
		this.include = include;
		// install() reads invoices and include, so both fields are assigned first.
		install();
		setActionListener(this);
	}

//-------------------------------------------------------------------------------------

	/**
	 * @param include if true InvoiceHeader of state NO_INVOICE will be listed, otherwise BILLED invoices will be listed.
	 */
	public static CollectionDocument	findInvoices(Application application, Document data, boolean include) {
		// A null Start or End leaves that side of the date range open.
		CollectionDocument			invoices = new CollectionDocument(application);
		DocumentTemplate			projectTemplate = application.getTemplate("Project");

		DateTime					start = null;
		if(data.getValue("Start").isNull() == false)
			start = data.dateValue("Start");
	    DateTime					end = null;
		if(data.getValue("End").isNull() == false)
			end = data.dateValue("End");

		// The list of projects:
		CollectionDocument			projects = new CollectionDocument(application);
		ValueList					projectsList = data.collectionValue("Projects");
		// Explicitly chosen projects are loaded one by one. A link failing with DatastoreException
		// is logged and skipped, and one failing with AccessException is skipped silently. If
		// every link fails, projects stays empty and no project condition is added below, so
		// invoices of all projects match.
		if(projectsList.size() > 0) {
			for(int p = 0; p < projectsList.size(); p++) {
				DocumentLink	link = projectsList.get(p).documentLinkValue();
				link.setAccessControl(false);
			    try {
					Document	project = application.getDocument(link);
					if(project != null)
						projects.addDocument(project);
			    }
			    catch(DatastoreException ex) {
			    	application.log(ex);
			    }
			    catch(AccessException ex) {
		       	}
			}
		}
		else {
			Query	query = null;

			// With nothing selected, the same named query that fills the Projects select box
			// supplies the projects. If that query is missing or its type is not Project, projects
			// stays empty and the invoice query gets no project condition.
			if(projectTemplate.hasValue("ILVRelevant"))
				query = application.getQueryManager().getQuery(application.getClientId(), PROJECT_QUERY_ILV);
			else
				query = application.getQueryManager().getQuery(application.getClientId(), PROJECT_QUERY);

			if(query != null && query.getType().equals("Project"))
				projects = application.performQuery(query);
		}

		// The query for invoices:
		Query	query = new Query();
		query.setDocumentType("InvoiceHeader");
		if(start != null)
			query.add(Query.exp("InvoiceDate", ">=", new Value(start)));
		if(end != null)
			query.add(Query.exp("InvoiceDate", "<=", new Value(end)));
		// NO_INVOICE headers are candidates for billing; BILLED headers are candidates for
		// cancelling.
		if(include)
			query.add(Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.NO_INVOICE.toString())));
		else
			query.add(Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));
		// Where the Project template has ILVRelevant, only invoices marked ILVRelevant are listed,
		// in step with the ILV project query chosen above.
		if(projectTemplate.hasValue("ILVRelevant"))
			query.add(Query.exp("ILVRelevant", "=", new Value(true)));

		// The conditions for the projects:
		int max = projects.getDocumentCount();
		// An empty list adds no condition. One project gives a single equality. Several give one
		// Project equality per project, grouped into a single compound expression; three projects,
		// for example, yield an array of three.
		if(max > 0) {
			if(max == 1)
				query.add(Query.exp("Project", "=", new Value(projects.getDocument(0).createDocumentLink())));
			else {
				QueryExpression[]	exp = new QueryExpression[max];
				for(int p = 0; p < max; p++) {
					Document	project = projects.getDocument(p);
					exp[p]= Query.exp("Project", "=", new Value(project.createDocumentLink()));
				}
				query.add(new QueryExpression(false, exp));
			}
		}

		// Finally perform the query:
		invoices = application.perform(query);

		// Leave out billed invoices that are charged by a later billed invoice of the same project:
		if(include == false) {
			DocumentTemplate invTemplate = application.getTemplate("InvoiceHeader");

			// This filter runs only when the InvoiceHeader template has ReasonCancel; otherwise
			// every billed invoice in range is returned.
			if(invTemplate.hasValue("ReasonCancel")) {
				CollectionDocument	temp = new CollectionDocument(application);

				for(int i = 0; i < invoices.getDocumentCount(); i++) {
					Document	invoiceHeader = invoices.getDocument(i);
					// For invoice A, this looks for any line with ChargingPreliminaryInvoice set
					// whose header is BILLED, is another invoice, has A's project and was billed
					// after A. Example: A billed on the 3rd and B of the same project billed on
					// the 20th with such a line drops A; had B been billed on the 1st, A would
					// stay.
					Query		q = new Query();
					q.setDocumentType("InvoiceLine");
					q.setAccessControl(false);
					q.add(Query.exp("ChargingPreliminaryInvoice", "=", new Value(true)));
					q.add(Query.exp("Invoice", "->", "InvoiceHeader"));
					q.add(Query.exp("InvoiceHeader.InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));
					q.add(Query.exp("InvoiceHeader.Invoice", "!=", invoiceHeader.getValue("Invoice")));
					q.add(Query.exp("InvoiceHeader.Project", "=", invoiceHeader.getValue("Project")));
					q.add(Query.exp("InvoiceHeader.DateBilled", ">", invoiceHeader.getValue("DateBilled")));
					CollectionDocument	result = application.performQuery(q);
					if(result.getDocumentCount() < 1)
						temp.addDocument(invoiceHeader);
				}
				// temp keeps the query's order, minus the superseded invoices.
				invoices = temp;
			}
		}

		return invoices;
	}

//-------------------------------------------------------------------------------------

	private void		install() {
		// With no invoices only a message dialog appears; no rav layout, caption or rows are
		// installed.
		if(invoices.getDocumentCount() < 1) {
			String		message = "";

			if(include)
				message = application.getCaption("InvoiceCreation", "No open invoices found matching time frame");
			else
				message = application.getCaption("InvoiceCreation", "No billed invoices found matching time frame");

			showDialog(new ViewDialog((byte) 1, message.toString(), null));
		}
		else {
			// Laden von Dokumentenzeile Definitionen:
			RapidView	rapidView = null;
			// The layout file depends on the mode. An IOException is logged and rethrown as a
			// RuntimeException, so the constructor fails and the starter never reaches show.
			try {
				if(include)
					rapidView = new RapidView(application, this, "BillInvoices.rav");
				else
					rapidView = new RapidView(application, this, "CancelInvoices.rav");
			}
			catch(IOException ex) {
				application.log(ex);
				throw new RuntimeException("Cannot load rav file: " + (include ? "BillInvoices.rav" : "CancelInvoices.rav") + ". Reason: " + ex.getMessage());
			}
			rapidView.install(this);

			if(include)
				setCaption(application.getCaption("InvoiceCreation", "Invoice billing"));
			else
				setCaption(application.getCaption("InvoiceCreation", "Invoice cancelling"));

			boolean		colored = true;
			int			listHeaderColor = application.getSystemProperty("ListHeader").intValue();

			// Header row 0 holds eleven columns: six captions with blank labels between them. Each
			// data row fills the same columns 0 to 10 with fields and spaces, so header and rows
			// must change together.
			int	col = 0;
			addLabel(new Geometry(1 , 1, col++, 0), application.getCaption("Document", "Select"), "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), "  ", "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), application.getCaption("Document", "Index"), "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), "  ", "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), application.getCaption("Document", "Invoice"), "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), "  ", "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), application.getCaption("Document", "Project"), "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), "  ", "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), application.getCaption("Document", "InvoiceDate"), "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), "  ", "InvoiceList").setBackgroundColor(listHeaderColor);
			addLabel(new Geometry(1 , 1, col++, 0), application.getCaption("Document", "InvoiceTotal"), "InvoiceList").setBackgroundColor(listHeaderColor);

			// Data rows start at row 2, leaving row 1 empty.
			int			row = 2;
			int			column = 0;
			for(int i = 0; i < invoices.getDocumentCount(); i++) {
				column = 0;
				// colored starts true and flips before use, so row 0 gets Shaded1, row 1 Shaded2,
				// and so on.
				colored = !colored;
				int		bgColor = application.getSystemProperty("Shaded1").intValue();
				if(colored)
					bgColor = application.getSystemProperty("Shaded2").intValue();

				// Every value name carries the row index i, and actionPerformed rebuilds Select_i
				// and Invoice_i from the same index, so a rename here must be mirrored there. Each
				// checkbox starts ticked, so every listed invoice is processed unless unticked.
				document.addValue("Select_" + i, (byte) 3, false);
				document.setValue("Select_" + i, true);
				document.setProperty("Select_" + i, "TextColumns", "2");
				addField(new Geometry(1 , 1, column, row), "Select_" + i, "InvoiceList").setBackgroundColor(bgColor);
				column++;
				addSpace(new Geometry(1 , 1, column, row), "InvoiceList").setBackgroundColor(bgColor);
				column++;

				document.addValue("Index_" + i, (byte) 0, false);
				// Displays a 1-based position: invoice 0 shows 1.
				document.setValue("Index_" + i, i + 1);
				document.setProperty("Index_" + i, "Enabled", "0");
				document.setProperty("Index_" + i, "TextColumns", "2");
				addField(new Geometry(1 , 1, column, row), "Index_" + i, "InvoiceList").setBackgroundColor(bgColor);
				column++;
				addSpace(new Geometry(1 , 1, column, row), "InvoiceList").setBackgroundColor(bgColor);
				column++;

				Document	invoice = invoices.getDocument(i);
				document.addValue("Invoice_" + i, (byte) 8, false);
				// On Confirm only this link is used to reach the invoice; Project, Date and Gros
				// are display copies with Enabled set to 0.
				document.setValue("Invoice_" + i, invoice.createDocumentLink());
				document.setProperty("Invoice_" + i, "Enabled", "0");
				addField(new Geometry(1 , 1, column, row), "Invoice_" + i, "InvoiceList").setBackgroundColor(bgColor);
				column++;
				addSpace(new Geometry(1 , 1, column, row), "InvoiceList").setBackgroundColor(bgColor);
				column++;

				document.addValue("Project_" + i, (byte) 8, false);
				document.setValue("Project_" + i, invoice.getValue("Project"));
				document.setProperty("Project_" + i, "Enabled", "0");
				addField(new Geometry(1 , 1, column, row), "Project_" + i, "InvoiceList").setBackgroundColor(bgColor);
				column++;
				addSpace(new Geometry(1 , 1, column, row), "InvoiceList").setBackgroundColor(bgColor);
				column++;

				document.addValue("Date_" + i, (byte) 4, false);
				document.setValue("Date_" + i, invoice.getValue("InvoiceDate"));
				document.setProperty("Date_" + i, "Enabled", "0");
				addField(new Geometry(1 , 1, column, row), "Date_" + i, "InvoiceList").setBackgroundColor(bgColor);
				column++;
				addSpace(new Geometry(1 , 1, column, row), "InvoiceList").setBackgroundColor(bgColor);
				column++;

				document.addValue("Gros_" + i, (byte) 2, false);
				document.setValue("Gros_" + i, invoice.getValue("InvoiceTotal"));
				document.setProperty("Gros_" + i, "Enabled", "0");
				document.setProperty("Gros_" + i, "SubType", "MONEY");
				addField(new Geometry(1 , 1, column, row), "Gros_" + i, "InvoiceList").setBackgroundColor(bgColor);
				column++;

				row++;

			}
			column = 0;
			// Skips ahead below the last invoice. With three invoices the last sits on row 4, so
			// the space lands on row 9 and the reason label and field on row 10.
			row += 4;

			// Nu noch der Grund für die Stornierung:
			if(include == false) {
				DocumentTemplate invTemplate = application.getTemplate("InvoiceHeader");

				// Only in cancel mode with ReasonCancel on the template; the value's presence in
				// document is what makes Confirm demand a reason and copy it onto each cancelled
				// invoice.
				if(invTemplate.hasValue("ReasonCancel")) {
					addSpace(new Geometry(1 , 1, column, row), "FieldTable");
					column++;
					row++;
					addLabel(new Geometry(1 , 1, column, row), "ReasonCancel", "FieldTable");
					column++;
					addSpace(new Geometry(1 , 1, column, row), "FieldTable");
					column++;

					document.addValue("ReasonCancel", (byte) 0, false);
					document.setProperty("ReasonCancel", "Size", new Value(255));
					addField(new Geometry(1 , 1, column, row), "ReasonCancel", "FieldTable");
				}
			}
		}
	}

//-------------------------------------------------------------------------------------

	@Override
	public void			actionPerformed(ActionEvent e) throws Exception {
	    // Confirm processes every ticked row in index order; Close only closes this view.
	    View		view = (View)e.getSource();
	    String		command = e.getActionCommand();

	    // max comes from invoices, whose order matched the row indices when install ran.
	    int		max = invoices.getDocumentCount();
	    if(command.equals("Confirm")) {
			// A missing reason stops Confirm before any invoice is touched, so the user can fill
			// it in and confirm again.
			if(include == false && document.hasValue("ReasonCancel") && document.getValue("ReasonCancel").isNull()) {
			    view.showMessage(application.getCaption("InvoiceCreation", "Reason for cancelling has to be stated"));
				return;
			}

			for(int x = 0; x < max; x++) {
				if(document.booleanValue("Select_" + x)) {
					Document	invoice = document.followLink("Invoice_" + x);
					// The invoice is opened in its own view so the billing or cancelling step can
					// run as a view action on it; that view is closed once its log has been passed
					// on.
					application.showDocument(invoice);
					View	invoiceView = application.getViewManager().getViewForDocument(new DocumentLink(invoice));
					if(include)
						application.performViewAction(invoiceView, "actionEvent:IncludeInvoice");
					else {
						// The reason is copied before CancelInvoice runs, and only when both this
						// form and the invoice carry a ReasonCancel value.
						if(document.hasValue("ReasonCancel") && invoice.hasValue("ReasonCancel"))
							invoice.setValue("ReasonCancel", document.getValue("ReasonCancel"));

						application.performViewAction(invoiceView, "actionEvent:CancelInvoice");
					}

				    // Any log the action left on the invoice view is shown on the source view
				    // before the invoice view closes.
				    LogView		lv = invoiceView.getLogView();
				    if(lv != null) {
				        MemoryLog	log = lv.getLog();
				        view.showLog(log, false);
				    }

					application.close(invoiceView);
				}
			}

		    // The source view stays open while it has a log view, so the messages stay readable;
		    // otherwise it is closed.
		    LogView		lv = view.getLogView();
		    if(lv == null)
				application.close(view);
			// After clearing, a second Confirm on a still-open view finds max zero and touches no
			// invoice again.
			invoices.clear();
        }
        else if(command.equals("Close"))
        	application.close(this);
	}
}

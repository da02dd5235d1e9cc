/*
 * Builds a customer's collective invoice in two steps. createIndividualInvoices queries the
 * customer's top-level projects in an active workflow state. For each project it creates and saves
 * an InvoiceHeader linked back to the customer invoice, and adds that link to the customer
 * invoice's Invoices collection. printCustomerInvoice later reads that Invoices collection and
 * fills an RTF template with one position line per invoice, the net, tax and gross totals, and the
 * address, info line, reference, customer number, date and payment period. It writes the result
 * under the invoice path and shows it as a download, and it runs only in a servlet application.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.cgi.html.URLRewriter;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.project.Project;
import de.norvovex.project.printing.PrintOutUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.projectile.Projectile;
import de.norvovex.views.invoice.PrintInvoice_Address;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class CustomerInvoiceUtils {
	/**
	 * This method creates an individual invoice for each active top-level project of the
	 * customer of the given customer invoice and links it to the customer invoice.
	 * 
	 * @param customerInvoice the customer invoice
	 */
	public static void createIndividualInvoices(Document customerInvoice) throws DatastoreException, ApplicationException {
		Application application = customerInvoice.getApplication();
		CollectionDocument customerProjects = new CollectionDocumentImpl(application,false);
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application.getComponentOfType(ProjectWorkflowConfig.class);
		Collection activeStates = projectWorkflowConfig.getActiveStates();
		Query query = new Query();
		query.setDocumentType("Project");
		query.setAccessControl(false);
		// An empty ParentProject restricts the query to top-level projects.
		query.add(Query.exp("ParentProject", "=", new Value("")));
		query.add(Query.exp("Customer", "=", customerInvoice.getValue("Customer")));
		// One equality expression is built per active state, so with two active states the array
		// holds two expressions, one for each state's Active value.
		QueryExpression[] activeExp = new QueryExpression[activeStates.size()];
		int expIndex = 0;
		for (Iterator iterator = activeStates.iterator(); iterator.hasNext(); expIndex++) {
			activeExp[expIndex] = new QueryExpression(Query.exp("Active", "=", (Value) iterator.next()));
		}
		
		// The per-state expressions are grouped into a single expression added to the query beside
		// the parent and customer conditions.
		query.add(new QueryExpression(false, activeExp));
		customerProjects = application.performQuery(query);
		
		// Existing entries in Invoices are not checked, so calling this again appends one more
		// InvoiceHeader per matching project.
		for (int projectIndex = 0; projectIndex < customerProjects.getDocumentCount(); projectIndex++) {
			Document projectDoc = customerProjects.getDocument(projectIndex);
			Document newInvoiceDoc = application.create("InvoiceHeader");
			newInvoiceDoc.setValue("Project", projectDoc.createDocumentLink());
			newInvoiceDoc.setValue("CustomerInvoice", customerInvoice.createDocumentLink());
			// Each new header is saved before its link is appended to the customer invoice's
			// Invoices collection.
			newInvoiceDoc.save(true);
			customerInvoice.collectionValue("Invoices").add(new Value(newInvoiceDoc.createDocumentLink()));
		}
		// The customer invoice is saved once, after all links have been added.
		customerInvoice.save(true);
	}
    
    public static void printCustomerInvoice(Document customerInvoice) {
		
		Application application = customerInvoice.getApplication();
		
		// Later steps cast the application to URLRewriter and ServletApplication, so any other
		// application returns here with nothing printed.
		if (!(application instanceof ServletApplication)) {
			return;
		}

		String name = customerInvoice.stringValue("CustomerInvoice");

		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		String printFileName = projectile.getInvoicePath();
		String fileServlet = FileUtils.getUrlBase(application, true);
		// The invoice directory is created before the path is extended with the file name.
		new File(printFileName).mkdirs();
		// For a CustomerInvoice value of CI-7, the file becomes
		// <invoicePath>/CI-7_Kunden-Sammelrechnung.rtf and the URL gets
		// ?f=CI-7_Kunden-Sammelrechnung.rtf.
		printFileName += File.separator + name + "_Kunden-Sammelrechnung.rtf";
		String raw = fileServlet + "?f=" + name + "_Kunden-Sammelrechnung.rtf";
		raw = ((URLRewriter) application).rewrite(raw);

		String link = " <a href=\"" + raw + "\" target=\"_new\">"
				+ application.getCaption("Printable Version") + "</a>";
		// The same file name is registered in the download fileset near the end.
		String filesetName = name + "_Kunden-Sammelrechnung.rtf";

		TemplateReplacer template = new TemplateReplacer(
			Fullname.fullname(
					application.getSystemProperty("CustomerInvoiceTemplate").stringValue()
			)
		);

		
		// A Project document is created only to carry Customer and Contact, so that writeAddress
		// can be given a Project built from it.
		Document tempDoc = application.create("Project");
		tempDoc.setValue("Customer", customerInvoice.getValue("Customer"));
		tempDoc.setValue("Contact", customerInvoice.getValue("Contact"));

		// customerDoc stays null if the link cannot be followed, and the payment period then keeps
		// the configured default; access failures are dropped without logging.
		Document customerDoc = null;
		try {
			customerDoc = customerInvoice.followLink("Customer",
					false);
		} catch (DatastoreException e) {
			// could not follow link
			application.log(e);
		} catch (AccessException e) {
		}

		// load all invoices which are linked
		// with the current customer invoice
		
		CollectionDocument invoicesCollDoc = new CollectionDocumentImpl(application,false);
		// Each linked invoice is loaded with access control off; invoices that are null or fail to
		// load are skipped, so positions and totals cover only loaded invoices.
		ValueList invoicesColl = customerInvoice.collectionValue("Invoices");
		for (int invIndex=0; invIndex<invoicesColl.size(); invIndex++) {
			DocumentLink invLink = invoicesColl.get(invIndex).documentLinkValue();
			invLink.setAccessControl(false);
			try {
				Document invDoc = application.getDocument(invLink);
				if (invDoc != null) {
					invoicesCollDoc.addDocument(invDoc);
				}
			} catch (DatastoreException e) {
				application.log(e);
			} catch (AccessException e) {
			}
				
		}

		double sumNetAmount = 0;
		double sumGrosAmount = 0;
		for (int invIndex=0;invIndex<invoicesCollDoc.getDocumentCount();invIndex++) {
			Document invDoc = invoicesCollDoc.getDocument(invIndex);
			double net = invDoc.doubleValue("InvoiceAmount");
			double gros = invDoc.doubleValue("InvoiceTotal");
			
			String invoiceDescription = "";
			if (!invDoc.getValue("Description").isNull()) {
				invoiceDescription = invDoc.stringValue("Description");
			}

			String invoiceNetAmount = StringUtils.printPrecision(net, 2);
			

			// insert position line for each invoice
			template.replacePosition("Positionen", "Position", "");
			template.replacePosition("Positionen", "Bezeichnung", invoiceDescription);
			template.replacePosition("Positionen", "Anzahl", "");
			template.replacePosition("Positionen", "Einheit", "");
			template.replacePosition("Positionen", "Preis/Einheit", "");
			template.replacePosition("Positionen", "Gesamt-Betrag", invoiceNetAmount);
			template.replacePosition("Positionen", "WHR", PrintOutUtils.EURO_SYMBOL_RTF);
			sumNetAmount += net;
			sumGrosAmount += gros;
		}
		
		template.replace("Nettobetrag", StringUtils.printPrecision(sumNetAmount, 2));
		// The tax line is derived as gross minus net, so a net of 100 and a gross of 119 print 19.
		template.replace("Mehrwertsteueraufschlag", StringUtils.printPrecision((sumGrosAmount-sumNetAmount), 2));
		template.replace("Gesamtbetrag", StringUtils.printPrecision(sumGrosAmount, 2));
		template.replace("WHR", PrintOutUtils.EURO_SYMBOL_RTF);
		
		
		
		// Each key of the returned address map is used as a template placeholder and replaced by
		// its value.
		Map addressFieldMap = PrintInvoice_Address.writeAddress(
				customerInvoice, new Project(tempDoc), application, 
				(byte) 17, false);
		 

		for (Iterator addressFieldIterator = addressFieldMap.keySet().iterator();
		 addressFieldIterator.hasNext();) {
		 	String addressFieldKey = (String)addressFieldIterator.next();
		 	String addressField = (String)addressFieldMap.get(addressFieldKey);
			template.replace(addressFieldKey, addressField);
		}

		// The info-line fields are applied the same way, key by key.
		Map infosMap = PrintInvoice_Address.writeInfoLine(
				customerInvoice); 

		for (Iterator infoFieldIterator = infosMap.keySet().iterator();
		 infoFieldIterator.hasNext();) {
		 	String infoFieldKey = (String)infoFieldIterator.next();
		 	String infoField = (String)infosMap.get(infoFieldKey);
			template.replace(infoFieldKey,infoField);
		}
		
		// The Referenznummer placeholder is replaced only when the document has a ReferenceNumber
		// field; a null value prints as an empty string.
		if (customerInvoice.hasValue("ReferenceNumber")) {
			String referenceNumber = "";
			if (!customerInvoice.getValue("ReferenceNumber").isNull()) {
				referenceNumber = customerInvoice.stringValue("ReferenceNumber");
			}
			template.replace("Referenznummer", referenceNumber);	
		}

		// customerNumber stays null if the customer's key cannot be found, and it is still passed
		// to the KundenNummer replacement.
		String customerNumber = null;
		try {
			customerNumber = Links.getFirstKey(application, customerInvoice.documentLinkValue("Customer"));
		} catch (DataNotFoundException e) {
			application.log(e);
		}
		String invoiceDate = "";
		String invoiceNumber = customerInvoice.stringValue("CustomerInvoice");
		if(!customerInvoice.getValue("InvoiceDate").isNull()) {
			invoiceDate = customerInvoice.dateValue("InvoiceDate").getDateString();
		}
		// The configured payment period is overridden by the customer's own PaymentPeriod when the
		// customer was loaded and the value is set; for example, a configured 30 and a customer
		// value of 14 give 14.
		int paymentPeriod = projectile.getConfig().getPaymentPeriod().intValue();
		if (customerDoc != null && !customerDoc.getValue("PaymentPeriod").isNull()) {
			paymentPeriod = customerDoc.intValue("PaymentPeriod");
		}

		template.replace("KundenNummer", customerNumber);
		template.replace("Datum", invoiceDate);
		template.replace("RechnungsNummer", invoiceNumber);
		template.replace("Zahlungsperiode", new Value(paymentPeriod).stringValue());

		// The filled template is written to printFileName together with the link markup, and then
		// finalized.
		template.print(printFileName,link);
		template.finalize();


		// The written file is offered from the $invoices/ fileset in a view that opens in a new
		// window.
		DownloadableFileset fileset = new DownloadableFileset("$invoices/", (ServletApplication)application, false);
		fileset.add(filesetName);
		FilesetView filesetView = new FilesetView((ServletApplication)application,
			application.getCaption("Document", "CustomerInvoice"), fileset, "_new");
		application.show(filesetView);
    }
}

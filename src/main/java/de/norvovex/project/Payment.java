/*
 * Handles payment documents that belong to invoice headers. An instance wraps one payment and
 * derives cost figures from its Receipt and the tax of its invoice. The static methods form the
 * creation path: showPaymentCreationView asks for a percentage, its OK action calls createPayment,
 * and createPayment saves the payment and then calls updatePaymentPercentage to total
 * PercentPayment over the invoice's payments. For invoices with BillingPeriod "Final",
 * createPayment also uses getDownPayments to set Receipt and to close the project's billed down
 * payments.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Payment
{

    protected Document payment;

    public Payment(Document payment)
    {
        this.payment = payment;
    }

    /**
     * Returns null when the Invoice field is missing or empty, and also when loading fails; the
     * exception is then passed to handleException.
     */
    public Document getInvoiceHeader()
    {
        Value value = payment.getValue("Invoice");
        if (value != null && !value.isNull())
        {
            DocumentLink documentLink = value.documentLinkValue();
            Document document = null;
            Application application = payment.getApplication();
            try
            {
                document = application.getDocument(documentLink);
            }
            catch (AccessException ex)
            {
                application.handleException(ex);
            }
            catch (DataNotFoundException ex)
            {
                application.handleException(ex);
            }
            return document;

        }
        else
        {
            return null;
        }
    }

    /**
     * Receipt counts as the gross amount; with an invoice the net amount is gross / (1 + TaxAmount
     * / 100). Example: Receipt 119, TaxAmount 19, so net = 100. Without an invoice, or without a
     * tax document, net equals gross.
     */
    public de.norvovex.projectile.Cost getCosts()
    {
        double nettoExternal = 0.0;
        double bruttoExternal = 0.0;
        double taxAmount = 0.0;
        Application application = payment.getApplication();
        Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
        // A single zero Value object is passed for every cost slot that carries no amount.
        Value value = new Value(0.0);

        nettoExternal = payment.doubleValue("Receipt");
        bruttoExternal = payment.doubleValue("Receipt");


        Document invoiceHeader = getInvoiceHeader();
        Document tax = null;
        if (invoiceHeader != null)
        {
            InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
            tax = invUtil.getValueAddedTax();
            if (tax != null)
            {
                taxAmount = tax.doubleValue("TaxAmount");
            }

            nettoExternal = bruttoExternal / ((taxAmount / 100.0) + 1.0);
        }

        return new de.norvovex.projectile.Cost(
                value,
                value,
                value,
                new Value(bruttoExternal),
                value,
                new Value(nettoExternal),
                projectile);
    }

    /**
     * Collects the Payment documents of billed down-payment invoices of the same project as the
     * given header. The query runs without access control, and only the first entry of each
     * invoice's Payments collection is read. The result is a raw List of Documents, empty for a
     * null header.
     */
    public static List getDownPayments(Document invoiceHeader)
    {
        List downPayments = new ArrayList();
        if (invoiceHeader == null)
        {
            return downPayments;
        }

        Application application = invoiceHeader.getApplication();

        Query query = new Query();
        query.setDocumentType("InvoiceHeader");
        query.setAccessControl(false);
        query.add(Query.exp("Project", "=", invoiceHeader.getValue("Project")));
        query.add(Query.exp("BillingPeriod", "=", new Value("DownPayment")));
        query.add(Query.exp("InvoiceStatus", "=", new Value(InvoiceStatus.BILLED.toString())));

        CollectionDocument result = application.performQuery(query);

        for (int i = 0; i < result.getDocumentCount(); i++)
        {
            Document downPaymentInvoiceDoc = result.getDocument(i);
            if (downPaymentInvoiceDoc.collectionValue("Payments").size() > 0)
            {
                DocumentLink paymentLink = downPaymentInvoiceDoc.collectionValue("Payments").get(0).documentLinkValue();
                paymentLink.setAccessControl(false);
                Document paymentDoc = null;
                try
                {
                    // Payments that cannot be loaded are left out: access errors silently, other
                    // datastore errors after logging.
                    paymentDoc = application.getDocument(paymentLink);
                }
                catch (AccessException ex)
                {
                    // the payment is skipped
                }
                catch (DatastoreException ex)
                {
                    application.log(ex);
                }
                if (paymentDoc != null)
                {
                    downPayments.add(paymentDoc);
                }
            }
        }
        return downPayments;
    }

    public static void showPaymentCreationView(Document invoiceHeader, View view)
    {
        if (invoiceHeader == null)
        {
            return;
        }

        Application application = invoiceHeader.getApplication();

        // Preset is the remaining share: 100 minus PercentPaymentSum. Example: 60 already paid, so
        // the field starts at 40.
        double percent = 100.0;

        if (invoiceHeader.hasValue("PercentPaymentSum"))
        {
            percent -= invoiceHeader.doubleValue("PercentPaymentSum");
        }

        // The dialog is refused only when PercentPaymentSum has a Max property and nothing
        // remains; without that property a sum of 100 or more still opens the dialog.
        if (invoiceHeader.getProperty("PercentPaymentSum", "Max") != null && percent <= 0.0)
        {
            String message = application.getCaption("Error", "Sum of all payment has already reached 100%");
            view.showDialog(new ViewDialog((byte) 2, message, null));
            return;
        }

        // A transient document holds the dialog fields: a hidden, disabled Invoice link, the
        // Percent input and, with a Max property, a hidden MaxPercent limit equal to the remaining
        // share.
        Document dialogData = new DocumentImpl(application);

        try
        {
            dialogData.addValue("Invoice", new Value((byte) 8), false);
            dialogData.setValue("Invoice", invoiceHeader.createDocumentLink());
            dialogData.setProperty("Invoice", "Enabled", new Value("0"));
            dialogData.setProperty("Invoice", "Visible", new Value("0"));
            dialogData.addValue("Percent", new Value((byte) 2), false);
            dialogData.setValue("Percent", percent);
            dialogData.setProperty("Percent", "Precision", new Value("3"));
            dialogData.setProperty("Percent", "Unit", new Value("%"));

            if (invoiceHeader.getProperty("PercentPaymentSum", "Max") != null)
            {
                dialogData.addValue("MaxPercent", new Value(percent), false);
                dialogData.setProperty("MaxPercent", "Visible", new Value("0"));
            }
        }
        catch (DuplicateValueException ex)
        {
        }

        View dialogView = application.getViewManager().createView();
        dialogView.setDocument(dialogData);
        dialogView.setCaption(application.getCaption("Application", "Create new payment"));

        ViewComponent component;

        // Rows start at 2; blank label rows separate the percent input from the buttons.
        int row = 2;

        component = dialogView.createViewComponent((byte) 1, "1", 0, row, 1, 1);
        ((LabelComponent) component).setCaption(" ");
        dialogView.install(component);
        row++;

        component = dialogView.createViewComponent((byte) 1, "Label_Percent", 0, row, 1, 1);
        ((LabelComponent) component).setCaption(application.getCaption("Document", "Percent") + ": ");
        dialogView.install(component);
        component = dialogView.createViewComponent((byte) 3, "Percent", 1, row, 1, 1);
        dialogView.install(component);
        row++;

        component = dialogView.createViewComponent((byte) 1, "2", 0, row, 1, 1);
        ((LabelComponent) component).setCaption(" ");
        dialogView.install(component);
        row++;

        component = dialogView.createViewComponent((byte) 2, "OK", 1, row, 1, 1);

        ((ButtonComponent) component).setOnAction("actionEvent:OK");
        ((LabelComponent) component).setImage("ok_b1_green_22.gif");
        dialogView.install(component);

        component = dialogView.createViewComponent((byte) 2, "Cancel", 3, row, 1, 1);
        ((ButtonComponent) component).setOnAction("actionEvent:Cancel");
        ((LabelComponent) component).setImage("cancel_b1_red_22.gif");
        dialogView.install(component);

        application.showView(dialogView, false);
        // The caller's view is stored under a key built from the invoice's Invoice string value.
        application.putData("ViewInstance_" + invoiceHeader.stringValue("Invoice"), view);

        dialogView.setActionListener(new ExtendedActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) throws Exception
            {
                View view = (View) e.getSource();
                Document document = view.getDocument();
                Application application = view.getApplication();

                double percent = document.doubleValue("Percent");

                if (e.getActionCommand().equals("OK"))
                {
                    // OK is rejected above MaxPercent and the dialog stays open. Example: 40
                    // remaining and 50 entered shows the error.
                    if (document.hasValue("MaxPercent") && !document.getValue("MaxPercent").isNull() && percent > document.doubleValue("MaxPercent"))
                    {
                        String message = application.getCaption("Error", ("Maximum percentage exceeded"));
                        view.showDialog(new ViewDialog((byte) 2, message, null));
                        return;
                    }
                    Document invoice = document.followLink("Invoice", false);

                    Projectile projectile =
                            (Projectile) application.getComponentOfType(Projectile.class);

                    // force is true, so the GenerateCompletePayment setting cannot block a payment
                    // the user requested; a missing customization or NoGenerationOfPayments still
                    // can.
                    Document payment = createPayment(invoice, projectile, percent, true);
                    // The dialog is closed before the new payment is shown; a null result just
                    // closes it.
                    application.close(view);

                    if (payment != null)
                    {
                        application.show(payment);
                    }
                }
                else if (e.getActionCommand().equals("Cancel"))
                {
                    application.close(view);
                }
            }
        });
    }

    /**
     * Builds a payment for percent of the invoice total and saves it. Null comes back for a null
     * header, a missing Projectile customization, NoGenerationOfPayments set, or generation of
     * complete payments turned off while force is false.
     */
    public static Document createPayment(Document invoiceHeader, Projectile projectile, double percent, boolean force)
    {
        if (invoiceHeader == null)
        {
            return null;
        }

        Application application = invoiceHeader.getApplication();

        Document projectileConfig = projectile.getCustomization("Projectile");
        Document payment = null;
        if (projectileConfig == null || (projectileConfig.hasValue("NoGenerationOfPayments") && projectileConfig.booleanValue("NoGenerationOfPayments"))
                || (!projectile.getSettings().getGenerateCompletePayment() && !force))
        {
            return null;
        }
        try
        {
            // A Payment template with an Index field allows several payments per invoice, so a new
            // document is always created; otherwise the first linked payment is reused and only
            // created when none exists.
            boolean multiplePayments = false;
            DocumentTemplate paymentTemplate = application.getTemplate("Default", "Payment");
            if (paymentTemplate.hasValue("Index"))
            {
                multiplePayments = true;
            }

            // The header is saved first unless its state is 1; a failed save is logged and
            // creation goes on.
            if (invoiceHeader.getState() != 1)
            {
                try
                {
                    invoiceHeader.save(true, false);
                }
                catch (Exception ex)
                {
                    application.log(ex);
                }
            }

            ValueList payments = invoiceHeader.collectionValue("Payments");

            if (multiplePayments)
            {
                payment = application.createDocument("Payment");
            }
            else
            {
                if (payments.size() > 0)
                {
                    try
                    {
                        DocumentLink link = payments.get(0).documentLinkValue();
                        link.setAccessControl(false);
                        payment = application.getDocument(link);
                    }
                    catch (AccessException ex)
                    {
                    }
                }
                else
                {
                    payment = application.createDocument("Payment");
                }
            }

            payment.setValue("Invoice", new Value(new DocumentLink(invoiceHeader)));
            Value desc = invoiceHeader.getValue("Description");
            Value amount = invoiceHeader.getValue("InvoiceTotal");
            Value skonto = invoiceHeader.getValue("CashDiscount");
            Value project = invoiceHeader.getValue("Project");
            // Example: InvoiceTotal 1000 and percent 40 give 400; CashDiscount 2 gives Sum = 400 *
            // 98 / 100 = 392.
            double amountTotal = amount.doubleValue() * (percent / 100.0);
            double cashDiscount = skonto.doubleValue();
            double sum = amountTotal * (100.0 - cashDiscount) / 100.0;

            payment.setValue("Description", desc);
            payment.setValue("InvoiceTotals", amountTotal);
            payment.setValue("CashDiscount", skonto);
            payment.setValue("Sum", sum);
            payment.setValue("Project", project);

            // For a final invoice, Receipt becomes the total Receipt of the project's down
            // payments, and each down payment is marked PaymentClosed where that field exists and
            // is saved.
            if (!invoiceHeader.getValue("BillingPeriod").isNull()
                    && invoiceHeader.stringValue("BillingPeriod").equals("Final"))
            {
                List downPayments = getDownPayments(invoiceHeader);
                double downPaymentSum = 0.0;
                for (int p = 0; p < downPayments.size(); p++)
                {
                    Document downPaymentDoc = (Document) downPayments.get(p);
                    downPaymentSum = downPaymentSum + downPaymentDoc.doubleValue("Receipt");
                    if (downPaymentDoc.hasValue("PaymentClosed"))
                    {
                        downPaymentDoc.setValue("PaymentClosed", true);
                    }
                    try
                    {
                        downPaymentDoc.save(true);
                    }
                    catch (DatastoreException ex)
                    {
                        application.log(ex);
                    }
                    catch (ApplicationException ex)
                    {
                        application.log(ex);
                    }
                }
                payment.setValue("Receipt", downPaymentSum);
            }

            // Payment period in days: the configured default, replaced by the customer's
            // PaymentPeriod and then by the project's, the last one set winning. The due date is
            // InvoiceDate, or now when it is empty, plus those days.
            if (payment.hasValue("AnticipatedReceiptDate"))
            {
                InvoiceHeader invUtil = new InvoiceHeader(invoiceHeader);
                int days = projectile.getConfig().getPaymentPeriod().intValue();
                Document customer = invUtil.getCustomer();
                if (customer != null && customer.hasValue("PaymentPeriod") && !customer.getValue("PaymentPeriod").isNull())
                {
                    days = customer.intValue("PaymentPeriod");
                }
                if (!project.isNull())
                {
                    DocumentLink proLink = project.documentLinkValue();
                    proLink.setAccessControl(false);
                    try
                    {
                        Document projectDoc = application.getDocument(proLink);
                        if (project != null && projectDoc.hasValue("PaymentPeriod") && !projectDoc.getValue("PaymentPeriod").isNull())
                        {
                            days = projectDoc.intValue("PaymentPeriod");
                        }
                    }
                    catch (AccessException ex)
                    {
                    }
                }
                DateTime payUntilDate = new DateTime();
                if (!invoiceHeader.getValue("InvoiceDate").isNull())
                {
                    payUntilDate = invoiceHeader.dateValue("InvoiceDate");
                }
                payUntilDate.add(Calendar.DAY_OF_MONTH, days);
                payment.setValue("AnticipatedReceiptDate", payUntilDate);
            }

            try
            {
                // PercentPayment is written before the save, so the query in
                // updatePaymentPercentage, which runs after it, can count this payment.
                if (payment.hasValue("PercentPayment"))
                {
                    payment.setValue("PercentPayment", percent);
                }
                payment.save(true);

                if (invoiceHeader.hasValue("PercentPaymentSum"))
                {
                    updatePaymentPercentage(invoiceHeader, true);
                }
            }
            catch (ApplicationException ex)
            {
                application.log(ex);
            }
        }
        catch (DataNotFoundException ex)
        {
        }
        catch (DatastoreException ex)
        {
            application.log(ex);
        }

        return payment;
    }
    
    /**
     * Does nothing unless the invoice has a PercentPaymentSum field. Otherwise it overwrites that
     * field with the total PercentPayment of all Payment documents linked to the invoice, read
     * without access control. Payments without the field add nothing. Example: 30 and 40 give 70.
     * The invoice is saved only when save is true, and save errors are logged.
     */
    public static void updatePaymentPercentage(Document invoice, boolean save)
    {
        if (invoice == null)
        {
            return;
        }
        
        if (invoice.hasValue("PercentPaymentSum"))
        {
            Application application = invoice.getApplication();
            
            Query query = Query.create(false, "Payment");
            query.setAccessControl(false);
            query.add(Query.exp("Invoice", "=", new Value(invoice.createDocumentLink())));
            
            CollectionDocument payments = application.performQuery(query);
            double sum = 0.0;
            for (int p = 0; p < payments.getDocumentCount(); p++)
            {
                Document payment = payments.getDocument(p);
                if (payment != null && payment.hasValue("PercentPayment"))
                {
                    sum += payment.doubleValue("PercentPayment");
                }
            }
            
            invoice.setValue("PercentPaymentSum", sum);
            if (save)
            {
                try
                {
                    invoice.save(true, false);
                }
                catch (ApplicationException ex)
                {
                    application.log(ex);
                }
                catch (DatastoreException ex)
                {
                    application.log(ex);
                }
            }
        }
    }
}

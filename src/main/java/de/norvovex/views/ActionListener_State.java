/*
 * Creates an invoice from a performance-level state document. newInvoice stops with a dialog if
 * the state is unsaved, already billed or already linked to an invoice line. It also stops if its
 * level does not exceed the project's highest billed level, or if the project is not external with
 * a customer. Otherwise it builds an invoice from the project and saves it, and, where the HOAI
 * module applies, moves it to the parent project. It then attaches one state-kind invoice line,
 * saves the line and then the invoice, and shows the invoice. The other hooks are empty.
 */
package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;

import de.norvovex.modules.hoai.HOAIModule;
import de.norvovex.modules.hoai.HOAIUtils;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.InvoiceLine;
import de.norvovex.project.State;

import java.awt.event.ActionEvent;

public class ActionListener_State extends AbstractFrontendListener {

    @SuppressWarnings("unchecked")
    public void newInvoice(ActionEvent actionEvent, View view) throws Exception {
        Application application = view.getApplication();
        Document document = view.getDocument();

        // When checkSaved fails, this listener also shows its own save prompt before returning.
        if (!checkSaved(view)) {
            view.showDialog(new ViewDialog((byte) 1,
                    view.getApplication().getCaption("System",
                            "Please save the Document before performing Actions with it"),
                    null));
            return;
        }
        if (document.hasValue("Billed") && document.booleanValue("Billed")) {
            view.showDialog(new ViewDialog((byte) 1,
                    view.getApplication().getCaption("Error",
                            "This state has already been invoiced"),
                    null));
            return;
        }
        if (document.hasValue("InvoiceLine") &&
                J.notNull(document.getValue("InvoiceLine"))) {
            view.showDialog(new ViewDialog((byte) 1,
                    view.getApplication().getCaption("Error",
                            "This state already has an invoice"),
                    null));
            return;
        }

        // A state without a project does nothing and shows no message.
        if (J.notNull(document.getValue("Project"))) {
            Document project = document.followLink("Project", false);

            boolean hasHOAIModule = application.hasModule(HOAIModule.MODULE_NAME);

            // Check HOAI Leistungsgrade
            double highestBilledState = State.getHighestBilledState(application, project);
            // The new level must be strictly higher: with 50 already billed, a state of 50 is
            // refused and one of 60 passes.
            if (highestBilledState >= document.doubleValue("State")) {
                view.showDialog(new ViewDialog((byte) 1,
                        view.getApplication().getCaption("HOAI",
                                "The performance level is lower than the highest billed performance level"),
                        null));
                return;
            }

            boolean external = project.booleanValue("External");
            // Internal projects and external ones without a customer are both refused with the
            // same message.
            if (!external || project.getValue("Customer").isNull()) {
                view.showDialog(new ViewDialog((byte) 1,
                        application.getCaption("Error", "Invoices may only be created for external projects"),
                        null));
                return;
            }

            Document newInvoice = ProjectUtils.newInvoiceFromProject(application, project);
            // Saved once before the HOAI change and the line list, which are stored only by the
            // final save below.
            newInvoice.save(true, false);

            if (hasHOAIModule) {
                if (J.notNull(newInvoice.getValue("Project"))) {
                    Document invoiceProject = newInvoice.followLink("Project", false);
                    if (HOAIUtils.isHOAIProject(application, invoiceProject)) {
                        // The invoice moves to the parent project only when the module is
                        // installed, the project is an HOAI project and it has a parent.
                        if (J.notNull(invoiceProject.getValue("ParentProject"))) {
                            DocumentLink projectLBLink = invoiceProject.documentLinkValue("ParentProject");
                            newInvoice.setValue("Project", projectLBLink);
                        }
                    }
                }
            }

            InvoiceLine invoiceLine = new InvoiceLine(newInvoice, document, InvoiceLine.KIND_STATE);

            Document invoiceLineDoc = invoiceLine.getDocument();
            // The invoice's line list is replaced by a list holding just this one line.
            ValueList invoiceLines = new ValueList();

            invoiceLines.add(invoiceLineDoc.createDocumentLink());

            newInvoice.setValue("InvoiceLines", invoiceLines);

            // The line is saved before the invoice that links to it.
            invoiceLineDoc.save(true, false);
            newInvoice.save(true, false);

            application.show(newInvoice);
        }
    }

    /**
     * Empty hooks: this view needs no handling after creation, tab changes or toolbar actions.
     */
    public void afterViewCreation(ActionEvent actionEvent, View view) {
    }

    public void afterTabChange(ActionEvent actionEvent, View view) {
    }

    public void afterToolbarAction(ActionEvent actionEvent, View view) {
    }
}

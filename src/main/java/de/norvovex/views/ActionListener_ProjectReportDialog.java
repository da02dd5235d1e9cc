/*
 * Action handlers for a project-report view: printing the report, designing its print template,
 * changing its workflow state through a small generated dialog, and opening new change requests or
 * situations linked to the report. printReport saves pending changes first, shows any validation
 * messages, and prints only when the document ended up saved. setState builds a dialog document
 * that carries the candidate state and a hidden link back to the report. Its OK button's action
 * string carries the state field name, matching the extra parameter of oK. oK reads the dialog
 * through that link, writes the chosen state into the report, stores it, and reopens the report's
 * views.
 */
package de.norvovex.views;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DuplicateKeyException;
import com.infodesire.v20.document.ChangeState;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.project.printing.PlaceholderCalculation;
import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.project.printing.SimplePrinter;
import de.norvovex.projectile.ProjectileImpl;
import de.norvovex.util.projectReport.ProjectReportDialog;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

public class ActionListener_ProjectReportDialog extends AbstractFrontendListener {

    /**
     * Callback handed to SimplePrinter so that the report's placeholders are filled into the
     * printer's TemplateReplacer through the same ProjectReportDialog.printReport call, passing
     * true as designTemplate does, whereas the direct print path passes false.
     */
    private class ProjectReportPlaceholderCalculation implements PlaceholderCalculation {

        /**
         * Report whose values fill the placeholders, fixed at construction.
         */
        private Document document;

        public ProjectReportPlaceholderCalculation(Document document) {
            this.document = document;
        }

        @Override
        public void calculate(TemplateReplacer templateReplacer) {
            ProjectReportDialog.printReport(document, templateReplacer, true);
        }

    }

    /**
     * Saves unsaved changes, reports validation problems, then prints only if the document counts
     * as saved. Example: a new report whose auto-numbered ID collides is renumbered and saved a
     * second time; if that second save throws, the exception leaves the method and nothing is
     * printed.
     */
    public void printReport(ActionEvent actionEvent, View view)
            throws Exception {

        Document document = view.getDocument();

        Application application = view.getApplication();
        // Stays false when save returns false; the validation log is still shown below, but
        // printing is skipped.
        boolean saved = false;
        if (document.getChangeState() != ChangeState.Saved) {
            try {
                saved = document.save(false, true);
            } catch (Exception ex) {
                // Only a duplicate key on an auto-numbered ID is retried. Any other failure leaves
                // the method, so that the user is told.
                if (ex instanceof DuplicateKeyException && document.hasAutoNumber(document.getIndex("ID"))) {
                    document.autoNumber("ID");
                    saved = document.save(false, true);
                } else {
                    throw ex;
                }
            }
        }
        else {
            // An already saved document counts as success without touching the datastore.
            saved = true;
        }

        MemoryLog currentLog = new MemoryLog(application);

        // Validation runs whatever the save outcome, so the user sees the problems even when the
        // save returned false.
        document.validate();
        DocumentValidity val = document.getValidity();

        if (val != null) {
            // A nonzero validity means problems exist, and createLog turns them into entries for
            // the log.
            if (val.getValidity() != 0) {
                currentLog.logAll(val.createLog(document));
            }
        }

        // The log view opens only when there is at least one entry, so a valid document prints
        // without a log popping up.
        if (currentLog != null && currentLog.size() > 0) {
            view.showLog(currentLog, false);
        }

        if (!saved) {
            return;
        }

        PrintingSettings settings = ((ProjectileImpl) ProjectileImpl.getInstance(application)).getPrintingSettings();
        // OpenOffice printing needs to be enabled both globally and for project reports
        boolean bOOEnabled = settings.getEnableOpenOffice();

        // When false, placeholders are filled at once with the flag false; when true, filling is
        // deferred to the SimplePrinter through the callback class above.
        boolean bUseWord = bOOEnabled && settings.getPrintProjectReportDialogWithOO();
        TemplateReplacer templateReplacer = new TemplateReplacer(document);

        if (!bUseWord) {
            ProjectReportDialog.printReport(document,templateReplacer, false);
        } else {

            SimplePrinter simpleprinter = new SimplePrinter(view);

            simpleprinter.setTemplateReplacer(templateReplacer);
            ProjectReportPlaceholderCalculation projectReportPlaceholderCalculation = new ProjectReportPlaceholderCalculation(document);
            simpleprinter.setPlaceholderCalculation(projectReportPlaceholderCalculation);

            simpleprinter.print();

        }
    }

    /**
     * Requires a saved document via checkSaved. The placeholders are filled (flag true) before the
     * replacer is handed to the printer, so the template designer opens with values already
     * resolved.
     */
    public void designTemplate(ActionEvent actionEvent, View view)
            throws Exception {

        if (!this.checkSaved(view)) {
            return;
        }

        Document document = view.getDocument();
        TemplateReplacer placeholderresolver = new TemplateReplacer(document);

        SimplePrinter printer = new SimplePrinter(view);

        ProjectReportDialog.printReport(document, placeholderresolver, true);

        printer.setTemplateReplacer(placeholderresolver);

        printer.designTemplate();

    }

    /**
     * Opens a dialog for choosing a new report state. It returns silently if the report is unsaved
     * or has no "Status" field. Example: with flow states A, B, C and the current state B, the
     * dialog offers only A and C.
     */
    public void setState(ActionEvent actionEvent, View view)
            throws Exception {

        if (!this.checkSaved(view)) {
            return;
        }

        Application application = view.getApplication();
        Document projectReport = view.getDocument();

        String stateField = "Status";
        if (!projectReport.hasValue(stateField)) {
            return;
        }

        // build a small dialog document holding the new state
        // and a DocumentLink to the current project report
        Document newStateDialog = new Document(application);

        try {
            newStateDialog.addValue(stateField, new Value((byte) 0), false);
            newStateDialog.addValue("ProjectReport", new Value(projectReport.createDocumentLink()), false);
            // The link travels with the dialog document so oK can reach the report, but it is
            // hidden from the user.
            newStateDialog.setProperty("ProjectReport", "Visible", new Value("0"));
        } catch (DuplicateValueException ex) {
            // should not be possible.
        }

        // predefined collection must be copied, as we will
        // remove the current state
        ValueList states = application.getCollectionManager().getCollection("ProjectReportFlowStates");
        ValueList statesNew = new ValueList(application);

        // Every state whose string equals the current one is left out, so only different states
        // are offered, even if the collection lists the current state more than once.
        String original = projectReport.stringValue(stateField);
        for (Iterator i = states.iterator(); i.hasNext();) {
            Value element = (Value) i.next();
            if (!J.equal(element.stringValue(), original)) {
                statesNew.add(element);
            }
        }
        // Registered under a fixed application-wide name and overwritten on each call; the dialog
        // field refers to it by that name, while captions still come from the
        // ProjectReportFlowStates category so entries keep their localized labels.
        application.getCollectionManager().setCollection("StatesNew", statesNew);
        newStateDialog.setProperty(stateField, "Collection", new Value("StatesNew"));
        newStateDialog.setProperty(stateField, "CaptionsCategory", new Value("Value.ProjectReportFlowStates"));

        // create view
        View activeView = application.getViewManager().createView();
        activeView.setDocument(newStateDialog);

        ViewComponent component = activeView.createViewComponent((byte) 1,
                "Label_Current", 0, 2, 1, 1);
        ((LabelComponent) component).setCaption(Loc.system("Current").toString(application) + ": ");
        activeView.install(component);

        component = activeView.createViewComponent((byte) 1,
                "Label_Current2", 1, 2, 1, 1);
        ((LabelComponent) component).setCaption(projectReport.getLocalizedValue(stateField));
        activeView.install(component);

        component = activeView.createViewComponent((byte) 1,
                "Label_State", 0, 4, 1, 1);
        ((LabelComponent) component).setCaption(Loc.system("New").toString(application) + ": ");
        activeView.install(component);

        component = activeView.createViewComponent((byte) 3,
                stateField, 1, 4, 1, 1);
        activeView.install(component);

        component = activeView.createViewComponent((byte) 2,
                "OK", 1, 6, 1, 1);
        ((LabelComponent) component).setCaption("OK");
        ((ButtonComponent) component).setOnAction("actionEvent:OK_" + stateField);
        activeView.install(component);

        // This listener receives the dialog's actions, so the OK button ends up in oK on this same
        // class.
        activeView.setActionListener(this);

        application.showView(activeView);
    }

    /**
     * Stores the chosen state in the linked report, then closes the dialog. If no state was
     * chosen, it only closes the dialog. A DatastoreException while storing is passed on to the
     * caller, and the dialog stays open.
     */
    public void oK(ActionEvent actionEvent, View view, String stateField)
            throws DatastoreException, AccessException, ApplicationException {

        Document newStateDialog = view.getDocument();
        Application application = view.getApplication();
        View checkView = (View) actionEvent.getSource();
        Document projectReport = null;

        // The dialog document is taken from the event's source view, replacing the one read from
        // the view parameter.
        newStateDialog = checkView.getDocument();

        String newState = null;
        // An empty choice leaves newState and projectReport null, so nothing is stored and the
        // reopen step below is skipped.
        if (!newStateDialog.getValue(stateField).isNull()) {
            newState = newStateDialog.stringValue(stateField);
        }

        if (newState != null) {
            projectReport = newStateDialog.followLink("ProjectReport");
            try {
                projectReport.setValue(stateField, newState);
                // After storing, rights are recomputed and the document reloaded so the report
                // reflects what was stored.
                projectReport.save(true);
                projectReport.rightsChanged();
                projectReport.reload();
            } catch (DatastoreException ex) {
                throw ex;
            }
        }

        // close state dialog
        application.close(checkView);

        if (projectReport != null) {
            // reopen project report views, if available
            Set<View> callingViews = application.getViewManager().getViewsForDocument(new DocumentLink(projectReport));
            // Each open view of the report is closed and the report shown again once per closed
            // view, so two open views lead to two show calls.
            for (Iterator a = callingViews.iterator(); a.hasNext();) {
                View temp = (View) a.next();
                application.close(temp);
                application.show(projectReport);
            }
        }

    }


   /**
    * Only for reports that are not new (checkNotNew). Opens an unsaved ChangeRequest linked to the
    * report's project and to the report itself, marked New.
    */
   public void newChangeRequest(ActionEvent actionEvent, View view)
            throws Exception {

        if (!checkNotNew(view)) {
            return;
        }

        Document document = view.getDocument();
        Application application = document.getApplication();

        Document project = document.followLink("Project", false);

        Document changeRequest = application.createDocument("ChangeRequest");

        changeRequest.setValue("Project", new Value(new DocumentLink(project)));
        changeRequest.setValue("ProjectReportDialog", new Value(new DocumentLink(document)));
        changeRequest.setChangeState(ChangeState.New);

        application.show(changeRequest);

    }

    /**
     * Same as newChangeRequest, but creates a Situation document with the same two links.
     */
    public void newSituation(ActionEvent actionEvent, View view)
            throws Exception {

        if (!checkNotNew(view)) {
            return;
        }

        Document document = view.getDocument();
        Application application = document.getApplication();

        Document project = document.followLink("Project", false);

        Document situation = application.createDocument("Situation");

        situation.setValue("Project", new Value(new DocumentLink(project)));
        situation.setValue("ProjectReportDialog", new Value(new DocumentLink(document)));
        situation.setChangeState(ChangeState.New);

        application.show(situation);

    }

}

/*
 * For each employee selected in the generator's "Entries" list, opens an unsaved
 * ProjectwiseExternalPrice document for the project stored under the application data key
 * "CurrentProject", prefilled from the employee. The external price becomes the hourly price and
 * the function is copied. An internal price is filled only when the new document has that field.
 * It comes from the employee's contract valid at the project's planned begin date, or the last one
 * before it, or else from the employee's own salary. Each document opens in its own view.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.BorderView;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Employee;

import java.awt.event.ActionEvent;

public class ActionListener_ProjectwiseExternalPriceGenerator implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View) e.getSource();
        Application application = view.getApplication();
        Document generator = view.getDocument();

        ValueList employees = generator.collectionValue("Entries");
        DocumentLink projectLink = (DocumentLink)
                application.getData("CurrentProject");

        for (int i = 0; i < employees.size(); i++) {
            if (employees.isSelected(i)) {
                Document employeeDoc = employees.get(i).
                        documentLinkValue().getDocument();
                // Selected entries whose link no longer resolves to a document are skipped without
                // any message.
                if (employeeDoc == null) {
                    continue;
                }
                Document projectwise = application.createDocument(
                        "ProjectwiseExternalPrice");
                projectwise.setValue("Project", new Value(
                        projectLink));
                projectwise.setValue("Employee", new Value(
                        employees.get(i).documentLinkValue()));
                projectwise.setValue("HourlyPrice",
                        employeeDoc.getValue("ExternalPrice"));
                projectwise.setValue("Function",
                        employeeDoc.getValue("Function"));
                if (projectwise.hasValue("InternalPrice")) {
                    // This initial value is what gets stored when the project cannot be loaded or
                    // the lookup throws.
                    Value internalPrice = new Value((byte) 2);
                    try {
                    	// Access control on the link is lifted only for the project lookup and
                    	// restored in the finally block, whether the lookup succeeds or throws.
                    	projectLink.setAccessControl(false);
                        Document projectDoc = application.getDocument(projectLink);
                        if (projectDoc != null) {
                            DateTime begin = projectDoc.dateTimeValue("ProjectBeginDatePlanning");
                            Employee empUtil = new Employee(employeeDoc);
                            Document contract = empUtil.getContract(begin);
                            if (contract == null) {
                                contract = empUtil.getContractBefore(begin);
                            }
                            // A contract without a salary falls back to the employee's salary, as
                            // does having no contract at or before the begin date.
                            if (contract == null || contract.getValue("Salary").isNull()) {
                                internalPrice = employeeDoc.getValue("Salary");
                            } else {
                                internalPrice = contract.getValue("Salary");
                            }
                        }
                        
                    } catch (Exception ex) {
                        application.log(ex);
                    } finally {
                        if (projectLink != null) {
                            projectLink.setAccessControl(true);
                        }
                    }
                    projectwise.setValue("InternalPrice", internalPrice);
                }
                BorderView temp = new BorderView(application);
                temp.setDocument(projectwise);
                temp.install((byte) 0, true, false);
                application.showView(temp);
            }
        }
    }
}

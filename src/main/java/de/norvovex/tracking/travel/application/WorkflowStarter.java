/*
 * For a saved document of type "Travel", either starts the travel application workflow or only
 * reports its clearance state. The "TravelChecked" value becomes a TravelStatus;
 * applied-for-clearance and cleared show an info message, and any other status starts the client's
 * travel workflow with a link to the document. Documents of any other type are ignored without
 * feedback.
 */
package de.norvovex.tracking.travel.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewAction;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;

import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.workflow.constants.ProjectileWorkflow;

import java.util.HashMap;
import java.util.Map;

public class WorkflowStarter extends ViewAction {
   @Override
   public void perform() {
      final Application application = view.getApplication();
      final Document travelDoc = view.getDocument();
      final Map<String, Object> args = new HashMap<>();
      if (travelDoc.getType().equals("Travel")) {
         // State 1: the document has been saved
         if (travelDoc.getState() != 1) {
            // An unsaved document gets this dialog and the method stops before any argument is
            // built or any workflow is looked up.
            view.showDialog(new ViewDialog((byte) 1, application.getCaption("System", "Please save the Document before performing Actions with it"), null));
            return;
         }
         args.put("travel", travelDoc.createDocumentLink());
         // This default is kept when TravelChecked is null or forName throws, so in both cases the
         // workflow may start.
         TravelStatus travelStatus = TravelStatus.NO_CLEARANCE;
         if (!travelDoc.getValue("TravelChecked").isNull()) {
            try {
               travelStatus = TravelStatus.forName(travelDoc.stringValue("TravelChecked"));
            } catch (ClassNotFoundException ex) {
               // TODO Log this
            }
         }
         if (travelStatus == TravelStatus.APPLIED_FOR_CLEARANCE) {
            view.showInfo(application.getCaption("Workflow", "Travel is in the process of being cleared"));
         } else if (travelStatus != TravelStatus.CLEARED) {
            final WorkflowStarting workflowStarting = (WorkflowStarting) application.getComponentOfType(WorkflowStarting.class);
            final WorkflowConfigRealm workflowConfigRealm = (WorkflowConfigRealm) application.getComponentOfType(WorkflowConfigRealm.class);
            // The config is looked up by the current client id and the name of the
            // TravelApplication workflow type.
            final WorkflowConfig workflowConfig = workflowConfigRealm.find(application.getClientId(),
                  WorkflowConfigRealmType.WORKFLOW_CONFIG, ProjectileWorkflow.Type.TravelApplication.name());
            // The args map holds only the "travel" link, and NO_ACTION is what follows the start.
            workflowStarting.startWorkflow(application, workflowConfig, args, AfterWorkflowStart.NO_ACTION);
         } else {
            view.showInfo(application.getCaption("Workflow", "Travel has already been cleared"));
         }
      }
   }
}

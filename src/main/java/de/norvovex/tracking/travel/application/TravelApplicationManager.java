/*
 * Starts the TravelApplicationNew workflow for a travel application once the request passes its
 * checks. A billed foreign invoice is checked first and the current status second; either check
 * can end the call with a not-ok reply before any workflow component is used. When the employee
 * maps to a different user, that user's application supplies the workflow components, but the
 * caller's application is still passed to startWorkflow. Success leaves ok true and message null.
 */
package de.norvovex.tracking.travel.application;

import com.infodesire.v20.J;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.NoActionsAfterWorkflowStart;

import de.norvovex.pmkernel.InvoiceStatus;
import de.norvovex.pmkernel2.constants.TravelApplicationStatus;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.util.HashMap;
import java.util.Map;

public class TravelApplicationManager {

	
	public static TravelApplicationReply startTravelApplication( Application application, TravelApplicationRequest request ) {

		TravelApplicationReply reply = new TravelApplicationReply();
		
	
		
		// A null foreignInvoice skips this check; the start is blocked only when its InvoiceStatus
		// string equals BILLED's toString.
		if( request.foreignInvoice != null && J.equal( request.foreignInvoice.stringValue( "InvoiceStatus" ), InvoiceStatus.BILLED.toString() ) ) {

			reply.ok = false;
			reply.message = new LocalizedString( "Warning", "Setting status checked and rejected not allowed. Foreign invoice has already been billed" );
			return reply;
		}
		
		

		Map<String, Object> args = new HashMap<>();

		// These arguments are built before the status check, so they are thrown away when the
		// status blocks the start.
		args.put( "travelApplication", new DocumentLink( request.travelApplicationDoc ) );
		args.put( "travelApplicationBegin", request.travelBeginDate );
		
		
		

		// Only UNCHECKED and CHECKED_BUT_REJECTED reach the start; any other value, null included,
		// gets the already-cleared reply.
		if( request.currentStatus == TravelApplicationStatus.APPLIED_FOR_CLEARANCE ) {

			reply.ok = false;
			reply.message = new LocalizedString( "Workflow", "Travel application is in the process of being cleared" );

			return reply;
		}
		else if( request.currentStatus == TravelApplicationStatus.UNCHECKED || request.currentStatus == TravelApplicationStatus.CHECKED_BUT_REJECTED ) {

			// continue below
		}
		else {
			
			reply.ok = false;
			reply.message = new LocalizedString( "Workflow", "Travel application has already been cleared" );
			return reply;
		}
		

		Application workflowApplication = application;
		
		DirectoryService directoryService = application.getComponentOfType( DirectoryService.class );
		// The employee comes from the request, so the caller must fill it; a null user from the
		// directory keeps the caller's application.
		User workflowUser = directoryService.getUser( application.getClientId(), request.employee );

		if( workflowUser != null && ! workflowUser.equals( application.getUser() ) ) {

			// we need application object of the workflow user for starting the workflow
			ApplicationFactory applicationFactory = application.getComponentOfType( ApplicationFactory.class );

			workflowApplication = applicationFactory.create( workflowUser );
		}

		
		
		
		WorkflowStarting workflowStarting = workflowApplication.getComponentOfType( WorkflowStarting.class );

		
		// The verifier receives the same args map, with the application link and begin date
		// already in it.
		WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl( request.travelApplicationDoc, args );
		

		WorkflowConfigRealm workflowConfigRealm = workflowApplication.getComponentOfType( WorkflowConfigRealm.class );
		// The client id comes from the caller's application, while the realm comes from
		// workflowApplication.
		WorkflowConfig workflowConfig = workflowConfigRealm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, 
				ProjectileWorkflow.Type.TravelApplicationNew.name(), verifier );

		
		workflowStarting.startWorkflow( application, workflowConfig, args, new NoActionsAfterWorkflowStart() );

		return reply;
	}
	
}

/*
 * Starts platform workflows for travel documents and travel headers, and reports the outcome in a
 * TravelReply. startTravelWorkflow adds up the travel's expenses into the workflow arguments. It
 * refuses to start while the TravelChecked status says the travel is uncleared or already
 * approved. Otherwise it starts TravelConfirmation, taking the workflow components from the
 * employee's own application when the employee maps to a different user. startTravelHeaderWorkflow
 * chooses between CompoundTravelConfirmation and TravelHeaderApplication, passing the header's
 * totals as arguments. In both methods, ok starts true and the message stays null on success.
 */
package de.norvovex.tracking.travel;

import com.infodesire.v20.J;
import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.AbstractAfterWorkflowStart;

import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.projectile.Projectile;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no instance state, so calls share nothing between them.
 */
public class TravelManager {

	
	
	
	/**
	 * Starts the TravelConfirmation workflow for request.travelDoc. The reply is ok with no
	 * message when the start was called; a DatastoreException is logged and makes the reply not ok.
	 */
	public static TravelReply startTravelWorkflow( Application application, TravelRequest request ) {
		
		TravelReply reply = new TravelReply();
		
		// The same map goes to the config verifier and to startWorkflow, so both see the link and
		// the gross amount put in below.
		Map<String,Object> args = new HashMap<String, Object>();
		
		
		
		// The gross amount sums three expense fields; for example, TravelExpenses 100 plus
		// CateringExpenses 20 plus AccommadionExpensesBrutto 119 gives 239.
		double gros = 0;
		
		Document travelDoc = request.travelDoc;
		
		gros += travelDoc.doubleValue( "TravelExpenses" );
		gros += travelDoc.doubleValue( "CateringExpenses" );
		// The gross accommodation value is preferred; when it has no value, the other
		// accommodation field is used, so 100 there would make the example total 220.
		if( travelDoc.hasValue( "AccommadionExpensesBrutto" ) )
			gros += travelDoc.doubleValue( "AccommadionExpensesBrutto" );
		else
			gros += travelDoc.doubleValue( "AccommadionExpenses" );
		
		
		args.put( "travel", travelDoc.createDocumentLink() );
		// Keys are used verbatim as workflow argument names, spaces included.
		args.put( "travel gros amount",  gros );
		
		
		// Stays UNCHECKED when TravelChecked is null or forName rejects the stored name, so such a
		// travel is allowed to proceed.
		TravelStatus travelStatus = TravelStatus.UNCHECKED;

		if( ! travelDoc.getValue( "TravelChecked" ).isNull() ) {
			
			try {
				travelStatus = TravelStatus.forName( travelDoc.stringValue( "TravelChecked" ) );
			}
			catch( ClassNotFoundException x ) {
				// nop
			}
		}

			
		// Any status not listed here or in the next test, UNCHECKED included, falls through to the
		// workflow start.
		if( 
			travelStatus == TravelStatus.NO_CLEARANCE || 
			travelStatus == TravelStatus.APPLIED_FOR_CLEARANCE ||
			travelStatus == TravelStatus.CLEARANCE_DENIED
		) {
			
			reply.ok = false;
			reply.message = new LocalizedString( "Workflow", "Travel has to be cleared first" );
			return reply;
		}
		
		else if( travelStatus == TravelStatus.CHECKED_AND_CONFIRMED ) {
			
			reply.ok = false;
			reply.message = new LocalizedString( "Workflow", "Travel has already been approved" );
			return reply;
		}
		
		try {
			// The DatastoreException catch below covers every step from this load up to
			// startWorkflow.
			Document employee = application.load( travelDoc.documentLinkValue( "Employee" ) );
			
			Application workflowApplication = application;
			
			DirectoryService directoryService = application.getComponentOfType( DirectoryService.class );
			User workflowUser = directoryService.getUser( application.getClientId(), employee );

			// A null user, or the same user as the caller, keeps the caller's application as the
			// source of workflow components.
			if( workflowUser != null && ! workflowUser.equals( application.getUser() ) ) {

				// we need application object of the workflow user for starting the workflow
				ApplicationFactory applicationFactory = application.getComponentOfType( ApplicationFactory.class );

				workflowApplication = applicationFactory.create( workflowUser );
			}

			
			
			
			WorkflowStarting workflowStarting = workflowApplication.getComponentOfType( WorkflowStarting.class );
			
			WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl( travelDoc, args );
			

			WorkflowConfigRealm workflowConfigRealm = workflowApplication.getComponentOfType( WorkflowConfigRealm.class );
			// The client id is taken from the caller's application even when the realm comes from
			// the workflow user's application.
			WorkflowConfig workflowConfig = workflowConfigRealm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, ProjectileWorkflow.Type.TravelConfirmation.name(), verifier );
			
			
			
			// The callback is built with the caller's application and the travel document, and its
			// wasStarted hook does nothing.
			AfterWorkflowStart afterStart = new AbstractAfterWorkflowStart( application, travelDoc ) {

				@Override
				public void wasStarted() {
					
				}
			};
			
			
			// The start receives the caller's application; workflowApplication only supplied the
			// starting, realm and config components.
			workflowStarting.startWorkflow( application, workflowConfig, args, afterStart );
			
		} 
		catch( DatastoreException x ) {
			
			application.log( x );
			reply.ok = false;
			reply.message = new LocalizedString( "Workflow", "Workflow could not be started" );
		}
		
		// On success the message is still null, so callers that show only non-null messages show
		// nothing.
		return reply;
	}
	
	/**
	 * Starts a travel-header workflow for begin to end. With no TravelApplicationDraft template or
	 * no head, it starts CompoundTravelConfirmation for the current user; otherwise it starts
	 * TravelHeaderApplication with the header's totals. Failures in the header branch are logged
	 * and make the reply not ok.
	 */
	public static TravelReply startTravelHeaderWorkflow( Application application, Document head, DateTime begin, DateTime end ) {
		
		TravelReply reply = new TravelReply();
		
		// A missing TravelApplicationDraft template or a null head both select the compound
		// workflow for the current user.
		if( application.getTemplate( "TravelApplicationDraft" ) == null || head == null ) {
			
			Projectile projectile = application.getComponentOfType( Projectile.class );
			// The employee link here comes from Projectile's current user, not from any header.
			Document user = projectile.getUser();
			
			Map<String, Object> args = new HashMap<>();
			
			args.put( "employee", user.createDocumentLink() );
			args.put( "startDate", begin.getTime() );
			args.put( "endDate", end.getTime() );
			
			
			WorkflowStarting workflowStarting = application.getComponentOfType( WorkflowStarting.class );

			WorkflowConfigRealm workflowConfigRealm = application.getComponentOfType( WorkflowConfigRealm.class );
			WorkflowConfig workflowConfig = workflowConfigRealm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, 
					ProjectileWorkflow.Type.CompoundTravelConfirmation.name() );
			
			// This branch has no try, so an exception reaches the caller instead of turning into a
			// not-ok reply.
			workflowStarting.startWorkflow( application, workflowConfig, args, AfterWorkflowStart.NO_ACTION );
			
		} else {
		
			try {
				Document user = head.followLink( "Employee", false );
				Map<String, Object> args = new HashMap<>();
				
				// Only an explicit false UseOnlyDateInBallot skips the adjustment; null or true
				// call setMidnight(false) on the caller's begin object itself, and end is never
				// adjusted.
				if( J.isNull( head.getProperty( "UseOnlyDateInBallot" ) ) || head.getProperty( "UseOnlyDateInBallot" ).booleanValue() ) {
					begin.setMidnight( false );
				}
				
				args.put( "TravelHeader", head.createDocumentLink() );
				args.put( "employeeLink", user.createDocumentLink() );
				// Read after the possible adjustment above, so the passed time reflects
				// setMidnight.
				args.put( "startDate", begin.getTime() );
				args.put( "endDate", end.getTime() );
				// The header totals are passed as the raw values from getValue, without conversion
				// or null checks.
				args.put( "TravelCostNetTotal", head.getValue( "TravelCostNetTotal" ) );
				args.put( "TravelCostAssessableTotal", head.getValue( "TravelCostAssessableTotal" ) );
				args.put( "TravelCostGrosTotal", head.getValue( "TravelCostGrosTotal" ) );
				args.put( "DailyAllowancesTotal", head.getValue( "DailyAllowancesTotal" ) );
				args.put( "DistanceAllowances", head.getValue( "DistanceAllowances" ) );
				args.put( "ReceiptCostNet", head.getValue( "ReceiptCostNet" ) );
				args.put( "ReceiptCostGros", head.getValue( "ReceiptCostGros" ) );
				args.put( "CashUp", head.getValue( "CashUp" ) );
				
				WorkflowStarting workflowStarting = application.getComponentOfType( WorkflowStarting.class );

				WorkflowConfigRealm workflowConfigRealm = application.getComponentOfType( WorkflowConfigRealm.class );
				WorkflowConfig workflowConfig = workflowConfigRealm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, 
						ProjectileWorkflow.Type.TravelHeaderApplication.name() );
				
				workflowStarting.startWorkflow( application, workflowConfig, args, AfterWorkflowStart.NO_ACTION );
			}
			catch( Exception x) {
				application.log( x );
				reply.ok = false;
				reply.message = new LocalizedString( "Workflow", "Workflow could not be started" );
			}
			
		}
		
		return reply;
	}
	
}

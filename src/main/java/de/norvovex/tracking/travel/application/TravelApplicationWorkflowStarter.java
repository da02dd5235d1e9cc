/*
 * A view action that starts a travel application workflow for the shown document, branching on its
 * type. For a TravelApplication it gathers the status, employee, optional foreign invoice and
 * begin date into a TravelApplicationRequest, and TravelApplicationManager decides and starts. For
 * a TravelApplicationDraft it builds the workflow arguments itself from the fields the Default
 * template defines. It then checks the status and starts the TravelApplicationDraft workflow
 * directly, using the employee's own application when that employee maps to another user. Both
 * branches refuse to run while the view holds unsaved data; other document types do nothing.
 */
package de.norvovex.tracking.travel.application;

import com.infodesire.v20.access.DirectoryService;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.ViewAction;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowConfigVerifier;
import com.infodesire.v20.workflow.WorkflowStarting;
import com.infodesire.v20.workflow.base.NoActionsAfterWorkflowStart;

import de.norvovex.pmkernel2.constants.TravelApplicationStatus;
import de.norvovex.workflow.constants.ProjectileWorkflow;
import de.norvovex.workflow.workflows.WorkflowConfigVerifierImpl;

import java.util.HashMap;
import java.util.Map;

public class TravelApplicationWorkflowStarter extends ViewAction {

	public TravelApplicationWorkflowStarter() {
	}

	@Override
	public void perform() {


		Application application = view.getApplication();
		Document travelApplicationDoc = view.getDocument();

		// Only the draft branch fills and uses this map; the TravelApplication branch builds its
		// own in the manager.
		Map<String, Object> args = new HashMap<>();
		
		
		
		if( travelApplicationDoc.getType().equals( "TravelApplication" ) ) {
			
			if( travelApplicationDoc.getChangeState().needSave() || view.hasUnsavedData( true ) ) {
				
				view.showDialog( new ViewDialog( (byte) 1, 
						application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );

				return;
			}
			
			

			TravelApplicationReply reply;
			
			
			
			TravelApplicationRequest request = new TravelApplicationRequest();

			try {
				// Unlike the draft branch, this does not test for null first; any
				// ClassNotFoundException falls back to UNCHECKED, which the manager treats as
				// startable.
				request.currentStatus = TravelApplicationStatus.forName( travelApplicationDoc.stringValue( "TravelApplicationChecked" ) );
			} 
			catch( ClassNotFoundException x ) {

				request.currentStatus = TravelApplicationStatus.UNCHECKED;
			}
			
			
			try {
				// When loading fails, the error is shown, employee stays null, and the start still
				// continues.
				request.employee = application.load( travelApplicationDoc.documentLinkValue( "Employee" ) );
			}
			catch( DataNotFoundException x ) {
				
				application.show( x );
			}
			

			
			// has guards against documents whose type lacks the field; if followLink fails, the
			// error is shown and foreignInvoice stays null, which skips the billed check.
			if( travelApplicationDoc.has( "ForeignInvoice" ) && ! travelApplicationDoc.get( "ForeignInvoice" ).isNull() ) {

				try {
					
					
					request.foreignInvoice = travelApplicationDoc.followLink( "ForeignInvoice" );
				}
				catch( Exception x ) {

					application.show( x );
				}
			}

			request.travelApplicationDoc = travelApplicationDoc;
			// getBeginDate throws a RuntimeException when no begin date is found; it is not caught
			// here, so the manager is never called.
			request.travelBeginDate = getBeginDate( travelApplicationDoc );

			reply = TravelApplicationManager.startTravelApplication( application, request );
			

			
			// A successful start returns a null message, so nothing is shown.
			if( reply.message != null ) {

				if( reply.ok )
					view.showInfo( reply.message );
				else
					view.showError( reply.message );
			}
			
			
		}
		else if( travelApplicationDoc.getType().equals( "TravelApplicationDraft" ) ) {
			

			if( travelApplicationDoc.getChangeState().needSave() || view.hasUnsavedData( true ) ) {
				
				view.showDialog( new ViewDialog( (byte) 1, 
						application.getCaption( "System", "Please save the Document before performing Actions with it" ), null ) );

				return;
			}

			args.put( "travelApplication", travelApplicationDoc.createDocumentLink() );

			// Each optional argument below is added only when this template defines the field and
			// the document's value is non-null, so absent fields leave no key in args.
			DocumentTemplate template = application.getTemplate( "Default", "TravelApplicationDraft" );

			if( template.has( "TimeBegin" ) && ! travelApplicationDoc.getValue( "TimeBegin" ).isNull() ) {

				args.put( "travelApplicationBegin", new DateTime( travelApplicationDoc.dateTimeValue( "TimeBegin" ) ) );
			}

			if( template.has( "TimeEnd" ) && ! travelApplicationDoc.getValue( "TimeEnd" ).isNull() ) {

				args.put( "travelApplicationEnd", new DateTime( travelApplicationDoc.dateTimeValue( "TimeEnd" ) ) );
			}
			
			if( template.has( "Project" ) && ! travelApplicationDoc.getValue( "Project" ).isNull() ) {

				args.put( "project", travelApplicationDoc.documentLinkValue( "Project" ) );
			}
			
			if( template.has( "Purpose" ) && ! travelApplicationDoc.getValue( "Purpose" ).isNull() ) {

				args.put( "Purpose", travelApplicationDoc.stringValue( "Purpose" ) );
			}
			
			if( template.has( "Destination" ) && ! travelApplicationDoc.getValue( "Destination" ).isNull() ) {

				args.put( "Destination", travelApplicationDoc.stringValue( "Destination" ) );
			}
			
			if( template.has( "TravelResource" ) && ! travelApplicationDoc.getValue( "TravelResource" ).isNull() ) {

				// Each resource value is turned into its caption and the captions are joined;
				// entries A and B give "A, B", and an empty list gives an empty string.
				ValueList resourcesList = travelApplicationDoc.collectionValue( "TravelResource" );
				String resources = "";
				int max = resourcesList.size();
				
				for( int r = 0; r < max; ++r ) {
					
					resources += application.getCaption( "Value.TravelResource", resourcesList.get( r ).stringValue() );
					
					// With max 3, the separator is added after r = 0 and r = 1 only, so there is
					// none after the last entry.
					if( r < max - 1 ) {
						
						resources += ", ";
					}
					
				}
				
				args.put( "TravelResource", resources );
			}

			
			

			
			// Stays UNCHECKED when the field is null or forName rejects the stored name.
			TravelApplicationStatus travelApplicationStatus = TravelApplicationStatus.UNCHECKED;

			if( ! travelApplicationDoc.getValue( "TravelApplicationChecked" ).isNull() ) {

				try {
					travelApplicationStatus = TravelApplicationStatus.forName( travelApplicationDoc.stringValue( "TravelApplicationChecked" ) );
				}
				catch( ClassNotFoundException x ) {
					// nop
				}
			}

		
			// Here only UNCHECKED starts the workflow; CHECKED_BUT_REJECTED and every other status
			// reach the already-cleared message.
			if( travelApplicationStatus == TravelApplicationStatus.APPLIED_FOR_CLEARANCE ) {

				view.showInfo( application.getCaption( "Workflow", "Travel application is in the process of being cleared" ) );
			}
			else if( travelApplicationStatus == TravelApplicationStatus.UNCHECKED ) {

				try {
					Document employee = application.load( travelApplicationDoc.documentLinkValue( "Employee" ) );

					Application workflowApplication = application;
					
					DirectoryService directoryService = application.getComponentOfType( DirectoryService.class );
					// A null user, or the same user as the caller, keeps the caller's application
					// for components.
					User workflowUser = directoryService.getUser( application.getClientId(), employee );

					if( workflowUser != null && ! workflowUser.equals( application.getUser() ) ) {

						// we need application object of the workflow user for starting the workflow
						ApplicationFactory applicationFactory = application.getComponentOfType( ApplicationFactory.class );

						workflowApplication = applicationFactory.create( workflowUser );
					}

					
					
					
					WorkflowStarting workflowStarting = workflowApplication.getComponentOfType( WorkflowStarting.class );

					
					// The verifier sees the same args, including every optional field added above.
					WorkflowConfigVerifier verifier = new WorkflowConfigVerifierImpl( travelApplicationDoc, args );
					

					WorkflowConfigRealm workflowConfigRealm = workflowApplication.getComponentOfType( WorkflowConfigRealm.class );
					// The client id is taken from the caller's application, even when the realm
					// comes from the workflow user's application.
					WorkflowConfig workflowConfig = workflowConfigRealm.find( application.getClientId(), WorkflowConfigRealmType.WORKFLOW_CONFIG, 
							ProjectileWorkflow.Type.TravelApplicationDraft.name(), verifier );

					
					// The caller's application is passed to the start; workflowApplication only
					// supplied the components.
					workflowStarting.startWorkflow( application, workflowConfig, args, new NoActionsAfterWorkflowStart() );

					
				} 
				catch( DatastoreException x ) {

					// Logged and shown to the user.
					application.log( x );
					view.showError( application.getCaption( "Workflow", "Workflow could not be started" ) );
				}
			}
			else {
				
				view.showInfo( application.getCaption( "Workflow", "Travel application has already been cleared" ) );
			}
		}
		
	}

	
	
	/**
	 * Reads the travel begin date from the first begin field that is visible in the template.
	 */
	private DateTime getBeginDate( Document travelApplicationDoc ) {
		
		// The application comes from the document itself, not from the view.
		Application application = travelApplicationDoc.getApplication();
		
		
		
		DocumentTemplate template = application.getTemplate( "Default", "TravelApplication" );
		
		
		// Fields are tried in the order TravelBeginDate, From, TravelBegin, and the first one that
		// the template shows and that the document has a value for is chosen; if that chosen value
		// is null, no later field is tried and the method throws.
		if( template.has( "TravelBeginDate" ) && template.getField( "TravelBeginDate" ).isVisible() && travelApplicationDoc.hasValue( "TravelBeginDate" ) ) {
			
			if( ! travelApplicationDoc.getValue( "TravelBeginDate" ).isNull() ) {
				
				return new DateTime( travelApplicationDoc.dateTimeValue( "TravelBeginDate" ) );
			}
		}
		else if( template.has( "From" ) && template.getField( "From" ).isVisible() && travelApplicationDoc.hasValue( "From" ) ) {
			
			if( ! travelApplicationDoc.getValue( "From" ).isNull() ) {
				
				return new DateTime( travelApplicationDoc.dateTimeValue( "From" ) );
			}
		}
		else if( template.has( "TravelBegin" ) && template.getField( "TravelBegin" ).isVisible() && travelApplicationDoc.hasValue( "TravelBegin" ) ) {
			
			if( ! travelApplicationDoc.getValue( "TravelBegin" ).isNull() ) {
				
				return new DateTime( travelApplicationDoc.dateTimeValue( "TravelBegin" ) );
			}
		}
		
		// fail
		throw new RuntimeException( "No travel begin date found" );
	}
}

/*
 * Collects the linked users of the time entry shown in a view and builds the argument map for the
 * invitation workflow. It then finds a workflow configuration that fits the time entry and those
 * arguments, and starts it. A time entry without users, or no fitting configuration, is reported
 * in the view and stops everything before a workflow is started.
 */
package de.norvovex.workflow.workflows;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.workflow.AfterWorkflowStart;
import com.infodesire.v20.workflow.WorkflowConfig;
import com.infodesire.v20.workflow.WorkflowConfigRealm;
import com.infodesire.v20.workflow.WorkflowConfigRealmType;
import com.infodesire.v20.workflow.WorkflowStarting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invites the users of a time entry (an appointment) through the workflow "TimeEntryInvitation".
 */
public class TimeEntryInvitation {

  /**
   * Used both as the name looked up in the configuration realm and in the error shown when no
   * configuration is found.
   */
  public static final String WORKFLOW = "TimeEntryInvitation";


  /**
   * Starts the invitation for the time entry shown in the view, with the arguments timeEntry
   * (link), invitees (links of the field Users), inviter (field Inviter) and the times Date and
   * DateEnd. Without users an error is shown and nothing is started.
   */
  public static void startWorkflow( View view ) {

    Application application = view.getApplication();
    Document timeEntry = view.getDocument();

    List<DocumentLink> invitees = new ArrayList<DocumentLink>();
    // Checking presence and null before collectionValue means a time entry without users falls
    // through to the empty-list error below.
    if( timeEntry.hasValue( "Users" ) && ! timeEntry.getValue( "Users" ).isNull() ) {
      ValueList users = timeEntry.collectionValue( "Users" );
      for( int i = 0; i < users.size(); i++ ) {
        // Entries without a link are skipped, so a list holding only such entries also counts as
        // empty.
        DocumentLink user = users.get( i ).documentLinkValue();
        if( user != null )
          invitees.add( user );
      }
    }
    if( invitees.isEmpty() ) {
      view.showError( new LocalizedString( "Workflow", "Please select the users to invite" ) );
      return;
    }

    Map<String, Object> args = new HashMap<String, Object>();
    args.put( "timeEntry", timeEntry.createDocumentLink() );
    args.put( "invitees", invitees );
    // Inviter is passed only when set. Date and DateEnd are passed whenever those fields exist,
    // even if empty, under the keys startDate and endDate.
    if( timeEntry.hasValue( "Inviter" ) && ! timeEntry.getValue( "Inviter" ).isNull() )
      args.put( "inviter", timeEntry.getValue( "Inviter" ) );
    if( timeEntry.hasValue( "Date" ) )
      args.put( "startDate", timeEntry.getValue( "Date" ) );
    if( timeEntry.hasValue( "DateEnd" ) )
      args.put( "endDate", timeEntry.getValue( "DateEnd" ) );

    WorkflowStarting workflowStarting = application.getComponentOfType( WorkflowStarting.class );
    WorkflowConfigRealm workflowConfigRealm = application.getComponentOfType( WorkflowConfigRealm.class );
    // The verifier gets the same argument map, so a configuration's Min_ or Max_ field is checked
    // against the argument of that key. Its DocumentType is checked against the time entry's type.
    WorkflowConfig workflowConfig = workflowConfigRealm.find( application.getClientId(),
      WorkflowConfigRealmType.WORKFLOW_CONFIG, WORKFLOW,
      new WorkflowConfigVerifierImpl( timeEntry, args ) );

    if( workflowConfig == null ) {
      view.showError( new LocalizedString( "Workflow", "No workflow configuration $0", WORKFLOW ) );
      return;
    }
    workflowStarting.startWorkflow( application, workflowConfig, args, AfterWorkflowStart.NO_ACTION );
    // The count shown is the number of collected links, not a result reported by the workflow
    // start.
    view.showInfo( new LocalizedString( "Workflow", "$0 users invited", "" + invitees.size() ) );
  }

}

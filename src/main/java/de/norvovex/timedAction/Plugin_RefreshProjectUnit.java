/*
 * Keeps a project's Unit and IncludeInILV in line with its ProjectUnitILVData entry valid today.
 * getSources selects projects matched on ParentProject whose Active value is any of the workflow's
 * active states. For each one, performAction queries the data entries for that project that begin
 * on or before today, takes the first hit, and copies the two fields that differ. Properties are
 * then set on IncludeInILV and the project is saved once.
 */
package de.norvovex.timedAction;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimedActionPlugins;

import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.timedAction.base.AbstractPlugin;

import java.util.Collection;
import java.util.Iterator;

public class Plugin_RefreshProjectUnit extends AbstractPlugin {

	public Plugin_RefreshProjectUnit( TimedActionPlugins timedActions ) {
		super( timedActions, "Refresh project unit", RECIPIENTS_AS_DEFINED );
	}

	/**
	 * Do Action
	 */
	@Override
	public void performAction( Application application, PlannedAction action,
			Document project, MailRecipient[] recipients, CollectedMails mails ) {

		// One today value is used for both the BeginDate and EndDate conditions so they compare
		// against the same day.
		DateTime today = application.getLocalTime().today();

		Query query = Query.create( false, "ProjectUnitILVData" );
		query.add( "Project", "=", new Value( project.createDocumentLink() ) );
		query.add( "BeginDate", "<=", new Value( today ) );
		QueryExpression exp0 = Query.exp( "EndDate", ">=", new Value( today ) );
		QueryExpression exp1 = Query.exp( "EndDate", "=", new Value( (byte) 4 ) );
		// The false flag makes this an OR group, so an entry qualifies if it ends today or later
		// or if its EndDate matches the second expression.
		query.add( new QueryExpression( false, exp0, exp1, false ) );
		CollectionDocument ilvs = application.performQuery( query );

		// Without a matching entry the project is not changed. With several, only the first
		// returned document is used, and no sort order is set on the query.
		if ( ilvs.getDocumentCount() > 0 ) {
			Document ilvDoc = ilvs.getDocument( 0 );
			try {
				boolean changed = false;

				// A field is copied only when compareTo with mode 1 returns true. The changed flag
				// ensures the project is saved at most once, and not at all when neither
				// comparison returns true.
				if ( project.getValue( "Unit" ).compareTo( (byte) 1, ilvDoc.getValue( "Unit" ) ) ) {
					project.setValue( "Unit", ilvDoc.getValue( "Unit" ) );
					changed = true;
				}

				if ( project.getValue( "IncludeInILV" ).compareTo( (byte) 1, ilvDoc.getValue( "IncludeInILV" ) ) ) {
					project.setValue( "IncludeInILV", ilvDoc.getValue( "IncludeInILV" ) );
					changed = true;
				}

				// The two IncludeInILV properties are set only on the path that saves, just before
				// save.
				if ( changed ) {
					project.setProperty( "IncludeInILV", "HandDownDialog",
							0 );
					project.setProperty( "IncludeInILV", "ProjectHierarchyField",
							1 );
					project.save( true, false );
				}

			} catch ( Exception ex ) {
				application.log( ex );
			}
		}
	}

	/**
	 * do Action
	 */
	public void performAction( Application application, PlannedAction action,
			Document source, User recipient, CollectedMails mails ) {}

	/**
	 * get Sources
	 */
	@Override
	public Collection getSources( Application application,
			PlannedAction action ) {

		Query q = new Query();
		q.setDocumentType( "Project" );
		q.add( Query.exp( "ParentProject", "=", new Value( (byte) 8 ) ) );
		q.setAccessControl( false );

		// limit to (currently) open projects
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application
				.getComponentOfType( ProjectWorkflowConfig.class );
		Collection activeStates = projectWorkflowConfig.getActiveStates();
		// One "Active = state" expression is built per active workflow state. The false flag
		// combines them with OR, so a project matching any active state passes.
		QueryExpression[] activeExp = new QueryExpression[ activeStates.size() ];
		int expIndex = 0;
		for ( Iterator iterator = activeStates.iterator(); iterator.hasNext(); ) {
			activeExp[expIndex] = new QueryExpression( Query.exp( "Active", "=", (Value) iterator.next() ) );
			expIndex++;
		}

		q.add( new QueryExpression( false, // or
				activeExp ) );

		return application.performQuery( q ).toList();
	}
}

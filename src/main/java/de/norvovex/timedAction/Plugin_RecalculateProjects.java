/*
 * Recalculates every project whose Active value matches none of the workflow's closed states.
 * getSources builds that selection with access control off, and performAction passes each returned
 * document to ProjectUtils.recalculate, logging any exception instead of throwing it.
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
import com.infodesire.v20.util.TimedActionPlugins;

import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.timedAction.base.AbstractPlugin;

import java.util.Collection;
import java.util.Iterator;

public class Plugin_RecalculateProjects extends AbstractPlugin {

	public Plugin_RecalculateProjects( TimedActionPlugins timedActions ) {
		super( timedActions, "Recalculate projects", RECIPIENTS_AS_DEFINED );
	}

	/**
	 * do Action
	 */
	@Override
	public void performAction( Application application, PlannedAction action,
			Document source, MailRecipient[] recipients, CollectedMails mails ) {
		try {
			// Any exception from the recalculation is caught and logged, so it never leaves
			// performAction.
			ProjectUtils.recalculate( source, true );
		} catch ( Exception ex ) {
			application.log( ex );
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
	public Collection getSources( Application application,
			PlannedAction action ) {

		Query q = new Query();
		q.setAccessControl( false );
		q.setType( "Project" );

		// limit to (currently) open projects
		ProjectWorkflowConfig projectWorkflowConfig = (ProjectWorkflowConfig) application
				.getComponentOfType( ProjectWorkflowConfig.class );
		// The closed states come from the ProjectWorkflowConfig component, so the selection
		// follows the workflow configuration each time sources are fetched.
		Collection<Value> closedStates = projectWorkflowConfig
				.getClosedStates();

		// One "Active != state" expression is built per closed state. For closed states A and B
		// this gives Active != A and Active != B, so a project passes only if it is in neither.
		QueryExpression[] closedExp = new QueryExpression[ closedStates.size() ];
		int expIndex = 0;
		Iterator<Value> iterator = closedStates.iterator();
		while ( iterator.hasNext() ) {
			closedExp[expIndex] = new QueryExpression( Query.exp( "Active",
					"!=", iterator.next() ) );
			expIndex++;
		}

		// The true flag combines the expressions with AND, as the inline comment says.
		q.add( new QueryExpression( true, // and-combination
				closedExp ) );

		q.setSpecialProperty( "SQL_FieldRequired_1", new Value( "Project" ) );
		q.setSpecialProperty( "SQL_FieldRequired_2", new Value( "Active" ) );

		CollectionDocument allDocuments = application.performQuery( q );
		// Each document in the returned list becomes the source of one performAction call.
		return allDocuments.toList();
	}
}

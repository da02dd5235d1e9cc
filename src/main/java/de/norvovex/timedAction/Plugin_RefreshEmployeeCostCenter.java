/*
 * Copies the CostCenter of each active employee's current contract onto the employee. getSources
 * selects Employee documents on Active with access control off. performAction recalculates the
 * ValidContractEmployee figure, follows its link to the contract, writes the contract's CostCenter
 * or an empty value to the employee, and saves.
 */
package de.norvovex.timedAction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.util.TimedActionPlugins;

import de.norvovex.timedAction.base.AbstractPlugin;

import java.util.Collection;

/**
 * Sets the employee's CostCenter from the currently valid Contract
 *
 */
public class Plugin_RefreshEmployeeCostCenter extends AbstractPlugin {

	public Plugin_RefreshEmployeeCostCenter( TimedActionPlugins timedActions ) {
		super( timedActions, "RefreshEmployeeCostCenter", RECIPIENTS_AS_DEFINED );
	}

	/**
	 * do Action
	 */
	@Override
	public void performAction( Application application, PlannedAction action,
			Document source, MailRecipient[] recipients, CollectedMails mails ) {

		Document employee = source;
		String field = "ValidContractEmployee";
		// Employees without a ValidContractEmployee value are left untouched.
		if ( employee.hasValue( field ) ) {
			// The figure is recalculated before it is read, so the null check and the link
			// followed below see the recalculated value.
			employee.recalculateFigure( field, new FigureAgeDefinition( 0.0 ), false, true, true );
			if ( ! employee.getValue( field ).isNull() ) {
				try {
					// The empty default is written when the linked contract is null or has no
					// CostCenter. So an employee whose contract lacks one ends up with CostCenter
					// "" rather than keeping the old value.
					Value cc = new Value( "" );
					Document currentContract = employee
							.followLink( field, false );
					if ( currentContract != null
							&& currentContract.hasValue( "CostCenter" ) ) {
						cc = currentContract.getValue( "CostCenter" );
					}
					employee.setValue( "CostCenter", cc );
					employee.save( true, false );
				} catch ( Exception ex ) {
					application.log( ex );
				}
			}
		}
	}

	/**
	 * do Action
	 */
	@Override
	public void performAction( Application application, PlannedAction action,
			Document source, MailRecipient recipient, CollectedMails mails ) {}

	/**
	 * get Sources
	 */
	@Override
	public Collection getSources( Application application,
			PlannedAction action ) {
		Query q = new Query();
		q.setDocumentType( "Employee" );
		q.setAccessControl( false );
		// Only Employee documents matched on Active against true are returned as sources.
		q.addQueryExpression( new QueryExpression( "Active", (byte) 0,
				new Value( true ) ) );
		return application.performQuery( q ).toList();
	}
}

/*
 * Keeps a call's State in step with its issues and turns an issue into a ticket. Both methods
 * start from an issue and reach its call through the Call link. updateCallStateOfIssue reads every
 * issue of that call, while createTicketFromIssue copies the issue's values into a new Ticket and
 * links it back. Fields are guarded with hasValue, so document types without a field are left
 * alone.
 */
package de.norvovex.modules.callCenter;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;

/**
 * The call center: a call (document Call) is worked off through issues (Issue.Call) and can
 * lead to tickets of the product management (Ticket, Issue.Ticket).
 */
public class CallCenterUtilities {

	public static final String STATE_OPEN = "Open";

	public static final String STATE_CLOSED = "Closed";

	/**
	 * Brings the State of the issue's call in line with its issues: Closed when every stored
	 * issue of the call is Closed, else Open. The call is saved without actions when its state
	 * changes. An issue without a call changes nothing.
	 */
	public static void updateCallStateOfIssue( Document issue ) throws Exception {
		if ( !issue.hasValue( "Call" ) ) {
			return;
		}
		DocumentLink callLink = issue.documentLinkValue( "Call" );
		if ( callLink == null ) {
			return;
		}
		Application application = issue.getApplication();
		// Access control is off for the call and for the issue query, so issues the current user
		// cannot see still decide the state.
		callLink.setAccessControl( false );
		Document call = application.getDocument( callLink );
		Query query = new Query();
		query.setAccessControl( false );
		// Only issues of the same document type with the same Call count, each with the State it
		// has in the store.
		query.setDocumentType( issue.getType() );
		query.add( Query.exp( "Call", "=", issue.getValue( "Call" ) ) );
		CollectionDocument issues = application.perform( query );
		// The state starts at Closed, so a call with no stored issues becomes Closed; example: one
		// Closed and one Open issue give Open.
		String state = STATE_CLOSED;
		for ( int i = 0; i < issues.getDocumentCount(); i++ ) {
			if ( !STATE_CLOSED.equals( issues.getDocument( i ).stringValue( "State" ) ) ) {
				state = STATE_OPEN;
			}
		}
		// The call is saved only on a change, so an unchanged state causes no write.
		if ( !state.equals( call.stringValue( "State" ) ) ) {
			call.setValue( "State", state );
			call.saveQuietly();
		}
	}

	/**
	 * A ticket made from the issue: Name, Description and Customer from the issue (its call's
	 * customer), Status Open; the issue's Responsible becomes the ticket's Developer (toDevelop)
	 * or Tester (toTest). The ticket is stored and linked from the issue (Issue.Ticket).
	 */
	public static Document createTicketFromIssue( Document issue, boolean toDevelop, boolean toTest )
		throws ApplicationException {
		Application application = issue.getApplication();
		Document ticket = application.createDocument( "Ticket" );
		try {
			ticket.setValue( "Name", issue.getValue( "Name" ) );
			if ( ticket.hasValue( "Description" ) ) {
				ticket.setValue( "Description", issue.getValue( "Note" ) );
			}
			if ( ticket.hasValue( "Customer" ) && issue.hasValue( "Call" ) && issue.documentLinkValue( "Call" ) != null ) {
				Document call = issue.followLink( "Call", false );
				if ( call != null && call.hasValue( "Customer" ) ) {
					ticket.setValue( "Customer", call.getValue( "Customer" ) );
				}
			}
			if ( ticket.hasValue( "Status" ) ) {
				ticket.setValue( "Status", STATE_OPEN );
			}
			// With both flags set, Responsible becomes both Developer and Tester.
			if ( toDevelop && ticket.hasValue( "Developer" ) ) {
				ticket.setValue( "Developer", issue.getValue( "Responsible" ) );
			}
			if ( toTest && ticket.hasValue( "Tester" ) ) {
				ticket.setValue( "Tester", issue.getValue( "Responsible" ) );
			}
			// The ticket is saved before the issue is linked; if the issue's save then fails, the
			// ticket stays saved and the error is thrown.
			ticket.save( true );
			if ( issue.hasValue( "Ticket" ) ) {
				issue.setValue( "Ticket", ticket.createDocumentLink() );
				issue.save( true );
			}
		}
		catch ( ApplicationException ex ) {
			// An ApplicationException passes unchanged; any other failure is wrapped together with
			// the issue and its message.
			throw ex;
		}
		catch ( Exception ex ) {
			throw new ApplicationException( "Cannot create a ticket from " + issue + ": " + ex.getMessage(), ex );
		}
		return ticket;
	}
}

/*
 * Handles time entry views. Filter jobs are reloaded after the view is created, after each toolbar
 * action and tab change, and when a project is confirmed. Confirming a unit copies its members
 * into Users. Other commands start the invitation workflow, copy the entry into a new Protocol, or
 * export it to iCal. Invitations and export run only once checkSaved passes.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.report.Reporting;

import de.norvovex.modules.absence2ical.Absence2iCalModule;
import de.norvovex.pmkernel.util.ProjectUtils;
import de.norvovex.project.Unit;
import de.norvovex.workflow.workflows.TimeEntryInvitation;

import java.awt.event.ActionEvent;

public class ActionListener_TimeEntry extends DefaultViewActionListener implements Reporting {

	/**
	 * The job filter is refreshed at each of these points so that it follows the current project
	 * and view state.
	 */
	public void afterViewCreation( ActionEvent actionEvent, View view )
	throws Exception {

		ProjectUtils.loadFilterJobs( view );

	}

	public void afterToolbarAction( ActionEvent actionEvent, View view )
	throws Exception {

		ProjectUtils.loadFilterJobs( view );

	}

	public void afterTabChange( ActionEvent actionEvent, View view )
	throws Exception {

		ProjectUtils.loadFilterJobs( view );

	}

	public void onConfirm_Project( ActionEvent actionEvent, View view )
	throws Exception {

		ProjectUtils.loadFilterJobs( view );
	}

	public void onConfirm_Unit( ActionEvent actionEvent, View view )
	throws Exception {

		Document document = view.getDocument();
		Application application = view.getApplication();

		// Both checks are needed: the document must have a Unit field and that field must be set,
		// or nothing is added.
		if ( document.hasValue( "Unit" ) && !document.getValue( "Unit" ).isNull() ) {
			try {
				Document unit = document.followLink( "Unit", false );
				if ( unit != null ) {
					Unit unitUtil = new Unit( unit );
					// The unit's members are added to the existing Users collection instead of
					// replacing it, so attendees chosen earlier stay.
					CollectionDocument members = unitUtil.getMembers( true, false );
					document.collectionValue( "Users" ).add( members.getCollection(), false );
				}
			}
			catch ( DatastoreException ex ) {
				application.log( ex );
			}
			catch ( AccessException ex ) {
				application.log( ex );
			}
		}

	}

	public void sendIcal( ActionEvent actionEvent, View view )
	throws Exception {

	}


	public void sendInvitations( ActionEvent actionEvent, View view )
	throws Exception {

		// The workflow gets the view, so it starts only for an entry that checkSaved accepts as
		// saved.
		if ( checkSaved( view ) ) {
			TimeEntryInvitation.startWorkflow( view );
		}

	}

	public void takeoverToProtocol( ActionEvent actionEvent, View view )
	throws Exception {
		Document document = view.getDocument();
		Application application = view.getApplication();

		// Most fields are copied under the same name, but Users becomes Attendants, Text1 becomes
		// Goals and ProjectIssues becomes RelatedIssues.
		Document protocol = application.create( "Protocol" );
		protocol.setValue( "Name", document.getValue( "Name" ) );
		protocol.setValue( "Date", document.dateValue( "Date" ) );
		protocol.setValue( "DateEnd", document.dateValue( "DateEnd" ) );
		protocol.setValue( "Location", document.getValue( "Location" ) );
		protocol.setValue( "Inviter", document.getValue( "Inviter" ) );
		protocol.setValue( "Attendants", document.getValue( "Users" ) );		
		protocol.setValue( "Goals", document.getValue( "Text1" ) );		
		protocol.setValue( "Entries", document.getValue( "Entries" ) );

		protocol.setValue( "Projects", document.getValue( "Projects" ) );		
		protocol.setValue( "Units", document.getValue( "Units" ) );		
		protocol.setValue( "RelatedIssues", document.getValue( "ProjectIssues" ) );		
		protocol.setValue( "Todos", document.getValue( "Todos" ) );		

		protocol.setValue( "Programs", document.getValue( "Programs" ) );		
		protocol.setValue( "Portfolios", document.getValue( "Portfolios" ) );		
		protocol.setValue( "Customers", document.getValue( "Customers" ) );		

		// The protocol keeps a link back to this time entry.
		protocol.setValue( "TimeEntry", document.createDocumentLink() ); 

		// The protocol is only shown, so the user decides whether it is saved.
		application.show( protocol );

	}

	public void iCalExport( ActionEvent actionEvent, View view ) throws Exception {
		if ( checkSaved( view ) ) {
			Document document = view.getDocument();
			Application application = view.getApplication();
			Absence2iCalModule absence2ical = Absence2iCalModule.getInstance( application );
			// If no iCal module instance is available, the export does nothing and shows no
			// message.
			if ( absence2ical != null ) {
				absence2ical.insert( document );
			}
		}
	}

}

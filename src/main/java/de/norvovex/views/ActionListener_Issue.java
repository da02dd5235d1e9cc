/*
 * Three view actions build a ticket document from the view's document through CallCenterUtilities
 * and open it in the application. Each does so only when the ProductManagement module is present
 * and otherwise shows a localized warning in the view. A fourth handler only redisplays the view.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.modules.callCenter.CallCenterUtilities;

import java.awt.event.ActionEvent;

public class ActionListener_Issue extends DefaultViewActionListener {


	/**
	 * The three create methods run the same steps and differ only in the two booleans given to
	 * createTicketFromIssue: true,false here, false,true in createTicketToTest and false,false in
	 * createTicket.
	 */
	public void createTicketToDevelop( ActionEvent ae, View v ) throws ApplicationException {

		Document    issue = v.getDocument();
		Application a  = issue.getApplication();

		// The module check comes first, so without ProductManagement no ticket is created and
		// nothing opens.
		if ( a.hasModule( "ProductManagement" ) ) {

			Document ticket = CallCenterUtilities.createTicketFromIssue( issue, true, false );
			a.show( ticket );

		}
		else {
			// The $0 in the message is filled with the third argument, the module name.
			v.showWarning( new LocalizedString( "System", "Module '$0' not available", "ProductManagement" ) );
		}


	}


	public void createTicketToTest( ActionEvent ae, View v ) throws ApplicationException {

		Document    issue = v.getDocument();
		Application a  = issue.getApplication();

		if ( a.hasModule( "ProductManagement" ) ) {

			Document ticket = CallCenterUtilities.createTicketFromIssue( issue, false, true );
			a.show( ticket );

		}
		else {
			v.showWarning( new LocalizedString( "System", "Module '$0' not available", "ProductManagement" ) );
		}


	}


	public void createTicket( ActionEvent ae, View v ) throws ApplicationException {

		Document    issue = v.getDocument();
		Application a  = issue.getApplication();

		if ( a.hasModule( "ProductManagement" ) ) {

			Document ticket = CallCenterUtilities.createTicketFromIssue( issue, false, false );
			a.show( ticket );

		}
		else {
			v.showWarning( new LocalizedString( "System", "Module '$0' not available", "ProductManagement" ) );
		}


	}


    public void onConfirm_Customer( ActionEvent ae, View v ) {

        v.redisplay();

    }


}

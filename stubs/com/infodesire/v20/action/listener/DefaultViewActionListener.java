// Stand-in for the host framework (com.infodesire.v20): the default listener of a view; routes each command to the method named after it.
package com.infodesire.v20.action.listener;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.event.ActionEvent;

/**
 * Subclasses add public methods void name(ActionEvent, View): the command "OnConfirm_Customer"
 * calls onConfirm_Customer(e, view), "actionEvent:ResetCheckStatus" calls
 * resetCheckStatus(e, view), a yes answer to "actionEvent:Delete" calls deleteYes(e, view).
 */
public class DefaultViewActionListener implements ExtendedActionListener {

	public void actionPerformed( ActionEvent e ) throws Exception {
		ActionListenerHelper.dispatch( this, e );
	}

	/**
	 * False, after telling the user to save first, if the view's document was never saved.
	 */
	public static boolean checkSaved( View view ) {
		Document document = view.getDocument();
		if ( document == null || document.getState() == 0 ) {
			Application application = view.getApplication();
			view.showDialog( new ViewDialog( (byte) 1,
					application.getCaption( "System", "Please save the Document before performing Actions with it" ),
					null ) );
			return false;
		}
		return true;
	}
}

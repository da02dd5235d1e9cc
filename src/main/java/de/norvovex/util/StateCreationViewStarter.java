package de.norvovex.util;

import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.util.exception.ExceptionFormatter;

/**
 * Action opening new state documents for the current user's projects.
 */
public class StateCreationViewStarter extends GeneralAction {

	public void perform(Object source) {

		// Any exception from building the view, including the project query, goes to
		// ExceptionFormatter instead of propagating out of the action.
		try {
		    new StateCreationView( application);
		}
		catch (Exception ex) {
		   ExceptionFormatter.handle( ex);
		}

	}

}

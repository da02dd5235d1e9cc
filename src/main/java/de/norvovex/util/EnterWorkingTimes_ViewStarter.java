package de.norvovex.util;

import com.infodesire.v20.application.GeneralAction;

/**
* Allows to enter presence times for several days
*/
public class EnterWorkingTimes_ViewStarter extends GeneralAction {

	/**
	 * Constructor
	 */
	public EnterWorkingTimes_ViewStarter() {
		super();
	}
	
	/**
	 * Shows the dialog for entering working times
	 * @param object Source of the action
	 */
    public void perform( Object object ) {
		application.showView( new EnterWorkingTimes_Dialog( application ) );
    }
}

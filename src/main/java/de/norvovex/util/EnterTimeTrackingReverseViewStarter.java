/*
 * Menu action that opens the reverse time-entry dialog without a preselected job, so the user must
 * pick one from the active-job list.
 */
package de.norvovex.util;

import com.infodesire.v20.application.GeneralAction;

public class EnterTimeTrackingReverseViewStarter extends GeneralAction
{
// ------------------------------------------------------------------------------------------------
// OVERRIDDEN ACTION METHODS
// ------------------------------------------------------------------------------------------------

	/**
	 * Open dialogue
	 * @param source Unused
	 */
	public void perform( Object source )
	{
		EnterTimeTrackingReverseView.showDialogue(application, null);
	}
}

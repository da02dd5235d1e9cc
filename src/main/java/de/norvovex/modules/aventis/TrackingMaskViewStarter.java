/*
 * Shows a new TrackingMask view each time the action is performed.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.application.GeneralAction;

/**
 * Öffnet die Tracking-Maske.
 */
public class TrackingMaskViewStarter
	extends GeneralAction {

	public void perform(Object source) {
		application.showView(
			new TrackingMask(application));
	}
}

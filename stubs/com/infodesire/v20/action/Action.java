// Stand-in for the host framework (com.infodesire.v20): an action of the menu or toolbar, performed on the application.
package com.infodesire.v20.action;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.locale.LocalizedString;

public interface Action {

	public LocalizedString getCaption();

	/**
	 * The icon's name.
	 */
	public String getIcon();

	public void perform( Application application );

	/**
	 * The group the action is listed in, or null.
	 */
	public String getGroup();

	/**
	 * True if the front end asks the user to confirm before performing.
	 */
	public boolean getConfirmOnFrontend();
}

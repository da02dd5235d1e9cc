// Stand-in for the host framework (com.infodesire.v20): an action offered on a view (a toolbar entry); the host sets the view and calls perform.
package com.infodesire.v20.gui;

public abstract class ViewAction {

	/**
	 * The view the action runs on; set by the host before perform.
	 */
	protected View view;

	public View getView() {
		return view;
	}

	public void setView( View view ) {
		this.view = view;
	}

	public abstract void perform();
}

// Stand-in for the host framework (com.infodesire.v20): the base of a menu action with name, icon, caption and access key.
package com.infodesire.v20.action.impl;

import com.infodesire.v20.action.Action;
import com.infodesire.v20.gui.access.MenuEntryKey;
import com.infodesire.v20.locale.LocalizedString;

import java.io.Serializable;

public abstract class AbstractAction implements Action, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String icon;
	private final LocalizedString caption;
	private final MenuEntryKey accessControlKey;

	public AbstractAction( String name, String icon, LocalizedString caption, MenuEntryKey accessControlKey ) {
		this.name = name;
		this.icon = icon;
		this.caption = caption;
		this.accessControlKey = accessControlKey;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public LocalizedString getCaption() {
		return caption;
	}

	/**
	 * The key the access rules of this action are kept under.
	 */
	public MenuEntryKey getAccessControlKey() {
		return accessControlKey;
	}

	/**
	 * Actions of this kind stand in no group.
	 */
	public String getGroup() {
		return null;
	}

	/**
	 * Actions of this kind are performed without asking.
	 */
	public boolean getConfirmOnFrontend() {
		return false;
	}
}

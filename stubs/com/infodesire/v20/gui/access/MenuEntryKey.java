// Stand-in for the host framework (com.infodesire.v20): the access key of a menu entry.
package com.infodesire.v20.gui.access;

import com.infodesire.v20.access.acl.AccessControlKey;

public class MenuEntryKey extends AccessControlKey {

	public MenuEntryKey( String name ) {
		super( name );
	}
}

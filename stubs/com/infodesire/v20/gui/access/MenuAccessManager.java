// Stand-in for the host framework (com.infodesire.v20): hands out the access keys of the menu entries.
package com.infodesire.v20.gui.access;

import com.infodesire.v20.access.acl.AccessControlKey;

import java.util.HashMap;
import java.util.Map;

/**
 * One key per menu entry name; asking twice gives the same key.
 */
public class MenuAccessManager {

	private final Map<String, AccessControlKey> keys = new HashMap<String, AccessControlKey>();

	public synchronized AccessControlKey getAccessKey( String name ) {
		AccessControlKey key = keys.get( name );
		if ( key == null ) {
			key = new MenuEntryKey( name );
			keys.put( name, key );
		}
		return key;
	}
}

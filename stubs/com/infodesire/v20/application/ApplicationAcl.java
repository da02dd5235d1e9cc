// Stand-in for the host framework (com.infodesire.v20): the access rules for menu entries and options of the current user.
package com.infodesire.v20.application;

import java.util.HashMap;
import java.util.Map;

import com.infodesire.v20.access.acl.AccessControlKey;

/**
 * Rules on keys (menu entries, import options): whether the current user sees an entry and
 * may use it. Without a rule for a key the given default applies.
 */
public class ApplicationAcl {

    private final Map<String, Boolean> enabled = new HashMap<String, Boolean>();
    private final Map<String, Boolean> visible = new HashMap<String, Boolean>();

    /** Host side: sets the rule of the key (by its name). */
    public void setRule( String key, boolean isVisible, boolean isEnabled ) {
        visible.put( key, Boolean.valueOf( isVisible ) );
        enabled.put( key, Boolean.valueOf( isEnabled ) );
    }

    /** Whether the entry may be used; the default if there is no rule for it. */
    public boolean enabledOrNull( AccessControlKey key, boolean defaultValue ) {
        Boolean b = key == null ? null : enabled.get( key.getName() );
        return b == null ? defaultValue : b.booleanValue();
    }

    /** Whether the entry is shown; the default if there is no rule for it. */
    public boolean visibleOrNull( AccessControlKey key, boolean defaultValue ) {
        Boolean b = key == null ? null : visible.get( key.getName() );
        return b == null ? defaultValue : b.booleanValue();
    }
}

/*
 * Builds the access control key for one presence kind by prefixing its name. For example, "Sick"
 * gives "DialogPresence/Sick", and a null kind gives "DialogPresence/null".
 */
package de.norvovex.tracking.access;

import com.infodesire.v20.access.acl.AccessControlKey;

/**
 * Access key of a presence kind offered in the dialog for entering working times. Its name is
 * "DialogPresence/" followed by the presence kind.
 */
public class DialogPresenceKey extends AccessControlKey {

  public static final String PREFIX = "DialogPresence/";


  public DialogPresenceKey( String presence ) {
    super( PREFIX + presence );
  }

}

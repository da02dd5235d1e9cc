/*
 * Builds the access control key of one time tracker action by prefixing it. A null action becomes
 * "TimeTracker/null" through string concatenation.
 */
package de.norvovex.tracking.access;

import com.infodesire.v20.access.acl.AccessControlKey;

/**
 * Access key of a time tracker action (for example "ScrollWeeks"). Its name is
 * "TimeTracker/" followed by the action.
 */
public class TTActionKey extends AccessControlKey {

  public static final String PREFIX = "TimeTracker/";


  public TTActionKey( String action ) {
    super( PREFIX + action );
  }

}

/*
 * Gives each way of creating projects its own access control key, so access can be granted or
 * refused for each option separately.
 */
package de.norvovex.projectCreation.access;

import com.infodesire.v20.access.acl.AccessControlKey;

/**
 * Access key of a way of creating projects (an import option of ProjectCreationConfig). Its name
 * is "ProjectCreation/" followed by the option.
 */
public class ImportOptionAccess extends AccessControlKey {

  public static final String PREFIX = "ProjectCreation/";


  public ImportOptionAccess( String option ) {
    super( PREFIX + option );
  }

}

/*
 * Maps the UseAssessableTime text setting onto one of four modes, so that code can switch on an
 * enum instead of comparing strings.
 */
package de.norvovex.tracking_2.config;

import de.norvovex.tracking_2.util.TTUtils;

/**
 * How the time tracker decides whether a job gets an assessable time.
 */
public enum AssessableTimeMode {

  NONE,
  ALL,
  EXTERNAL_JOB,
  EXTERNAL_PROJECT;


  /**
   * Mode for a UseAssessableTime setting (see UseAssessableTimeOptions), compared without case.
   * An empty or unknown setting gives NONE.
   */
  public static AssessableTimeMode forOption( String option ) {
    // A null option never matches, since TTUtils.equals treats a null and a text as unequal, so
    // null, "NONE" and any other text all reach the final NONE; for example "external_job" matches
    // EXTERNAL_JOB here.
    if( TTUtils.equals( option, UseAssessableTimeOptions.ALL, true ) )
      return ALL;
    if( TTUtils.equals( option, UseAssessableTimeOptions.EXTERNAL_JOB, true ) )
      return EXTERNAL_JOB;
    if( TTUtils.equals( option, UseAssessableTimeOptions.EXTERNAL_PROJECT, true ) )
      return EXTERNAL_PROJECT;
    return NONE;
  }

}

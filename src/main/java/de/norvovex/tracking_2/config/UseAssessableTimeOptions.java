package de.norvovex.tracking_2.config;

/**
 * Values of the time tracker setting UseAssessableTime.
 */
public class UseAssessableTimeOptions {

  /**
   * No assessable time is tracked.
   */
  public static final String NONE = "NONE";

  /**
   * Assessable time for every job of a project.
   */
  public static final String ALL = "ALL";

  /**
   * Assessable time only for jobs flagged External.
   */
  public static final String EXTERNAL_JOB = "EXTERNAL_JOB";

  /**
   * Assessable time only for jobs of projects flagged External.
   */
  public static final String EXTERNAL_PROJECT = "EXTERNAL_PROJECT";

}

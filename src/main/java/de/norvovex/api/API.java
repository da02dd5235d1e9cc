package de.norvovex.api;

/** Central API configuration
 */
public class API {

  /**
   * Version string of this API, fixed at compile time.
   */
  public static final String VERSION = "0.1";

}

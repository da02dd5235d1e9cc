/*
 * Null-tolerant string comparison used by the tracker.
 */
package de.norvovex.tracking_2.util;

/**
 * Small helpers of the time tracker.
 */
public class TTUtils {


  /**
   * Compares two texts; two nulls are equal, a null and a text are not.
   */
  public static boolean equals( String a, String b, boolean ignoreCase ) {
    // a == b is true here only when both are null.
    if( a == null || b == null )
      return a == b;
    return ignoreCase ? a.equalsIgnoreCase( b ) : a.equals( b );
  }

}

// Stand-in for the host framework (com.infodesire.v20): number helpers.
package com.infodesire.v20.util;

public class MathUtils {

    /** True when a is greater than b by more than epsilon. */
    public static boolean greater( double a, double b, double epsilon ) {
        return a - b > epsilon;
    }

}

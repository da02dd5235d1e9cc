// Stand-in for the host framework (com.infodesire.v20): null-safe helpers for comparables.
package com.infodesire.v20.util;

@SuppressWarnings( { "rawtypes", "unchecked" } )
public class ComparableUtils {

    /** Compares a and b; null sorts before every value. */
    public static int compare( Comparable a, Comparable b ) {
        if( a == null || b == null ) {
            return a == null ? ( b == null ? 0 : -1 ) : 1;
        }
        return a.compareTo( b );
    }

    /** The smaller of a and b; a null one is left out. */
    public static Comparable getMin( Comparable a, Comparable b ) {
        if( a == null || b == null ) {
            return a == null ? b : a;
        }
        return compare( a, b ) <= 0 ? a : b;
    }

    /** The greater of a and b; a null one is left out. */
    public static Comparable getMax( Comparable a, Comparable b ) {
        if( a == null || b == null ) {
            return a == null ? b : a;
        }
        return compare( a, b ) >= 0 ? a : b;
    }

}

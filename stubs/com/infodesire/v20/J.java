// Stand-in for the host framework (com.infodesire.v20): small null-safe helpers.
package com.infodesire.v20;

import java.util.Arrays;
import java.util.Collections;

import com.infodesire.v20.document.Value;

public class J {

    public static boolean equal( Object a, Object b ) {
        return a == null ? b == null : a.equals( b );
    }

    public static boolean isEmpty( String s ) {
        return s == null || s.length() == 0;
    }

    /** True for null, for a Value without value and for an empty string. */
    public static boolean isNull( Object o ) {
        if( o instanceof Value ) {
            return ( (Value) o ).isNull();
        }
        return o == null || ( o instanceof String && ( (String) o ).length() == 0 );
    }

    public static boolean notNull( Object o ) {
        return !isNull( o );
    }

    /** The part of s after the first occurrence of start, or "" when start is not in s. */
    public static String after( String s, String start ) {
        int i = s.indexOf( start );
        return i < 0 ? "" : s.substring( i + start.length() );
    }

    /** The part of s before the last occurrence of end, or s when end is not in s. */
    public static String beforeLast( String s, String end ) {
        int i = s.lastIndexOf( end );
        return i < 0 ? s : s.substring( 0, i );
    }

    /** The iterable itself, or an empty one for null. */
    public static <T> Iterable<T> iterable( Iterable<T> items ) {
        return items == null ? Collections.<T>emptyList() : items;
    }

    public static <T> Iterable<T> iterable( T[] items ) {
        return items == null ? Collections.<T>emptyList() : Arrays.asList( items );
    }

}

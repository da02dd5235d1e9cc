// Stand-in for the host framework (com.infodesire.v20): string helpers.
package com.infodesire.v20.util;

import java.text.NumberFormat;
import java.util.Locale;

import com.infodesire.v20.J;

public class StringUtils {

    public static boolean isEmpty( String s ) {
        return J.isEmpty( s );
    }

    /** The part of s after the first occurrence of start, or "" when start is not in s. */
    public static String after( String s, String start ) {
        return J.after( s, start );
    }

    /** text with every occurrence of from changed to to. */
    public static String change( String from, String to, String text ) {
        return text == null ? null : text.replace( from, to );
    }

    /**
     * Compares two strings: ignoring case, after trimming both, and with null counting as ""
     * as the flags say.
     */
    public static boolean equal( String a, String b, boolean ignoreCase, boolean trim, boolean nullIsEmpty ) {
        if( nullIsEmpty ) {
            a = a == null ? "" : a;
            b = b == null ? "" : b;
        }
        if( a == null || b == null ) {
            return a == b;
        }
        if( trim ) {
            a = a.trim();
            b = b.trim();
        }
        return ignoreCase ? a.equalsIgnoreCase( b ) : a.equals( b );
    }

    /** text without the characters of chars at its start and end. */
    public static String trimAll( String text, String chars ) {
        int start = 0;
        int end = text.length();
        while( start < end && chars.indexOf( text.charAt( start ) ) >= 0 ) {
            start++;
        }
        while( end > start && chars.indexOf( text.charAt( end - 1 ) ) >= 0 ) {
            end--;
        }
        return text.substring( start, end );
    }

    /** name with every character that a file name may not hold changed to '_'. */
    public static String purifyFileName( String name ) {
        return name.replaceAll( "[\\\\/:*?\"<>|\\s]", "_" );
    }

    /** The number with exactly precision decimals ("3.50"). */
    public static String printPrecision( double value, int precision ) {
        return String.format( Locale.ROOT, "%." + precision + "f", value );
    }

    /**
     * The number with exactly precision decimals in the given format (a locale's number format),
     * followed by unit when one is given.
     */
    public static String printPrecision( double value, int precision, String unit, NumberFormat format ) {
        String text;
        if( format == null ) {
            text = printPrecision( value, precision );
        }
        else {
            NumberFormat copy = (NumberFormat) format.clone();
            copy.setMinimumFractionDigits( precision );
            copy.setMaximumFractionDigits( precision );
            text = copy.format( value );
        }
        return unit == null ? text : text + " " + unit;
    }

}

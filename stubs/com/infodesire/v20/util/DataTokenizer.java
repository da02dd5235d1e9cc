// Stand-in for the host framework (com.infodesire.v20): splits a data text at a separator.
package com.infodesire.v20.util;

import java.util.ArrayList;
import java.util.List;

public class DataTokenizer {

    /** The parts of text between the separators, empty parts included ("a;;b" gives a, "", b). */
    public static List<String> tokenize( String text, String separator ) {
        List<String> result = new ArrayList<String>();
        int start = 0;
        int end;
        while( ( end = text.indexOf( separator, start ) ) >= 0 ) {
            result.add( text.substring( start, end ) );
            start = end + separator.length();
        }
        result.add( text.substring( start ) );
        return result;
    }

}

// Stand-in for the host framework (com.infodesire.v20): a table of constant codes and what they stand for.
package com.infodesire.v20.util;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    private final Map<Object, Object> values = new HashMap<Object, Object>();

    public void add( Object code, Object value ) {
        values.put( code, value );
    }

    /** What the code stands for, or null. */
    public Object map( Object code ) {
        return values.get( code );
    }

}

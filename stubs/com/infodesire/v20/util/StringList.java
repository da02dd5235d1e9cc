// Stand-in for the host framework (com.infodesire.v20): a list of strings shown joined by a separator.
package com.infodesire.v20.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {

    private final String separator;

    public StringList( String separator ) {
        this.separator = separator;
    }

    @Override
    public String toString() {
        return String.join( separator, this );
    }

}

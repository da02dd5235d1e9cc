// Stand-in for the host framework (com.infodesire.v20): the plain ValueList implementation.
package com.infodesire.v20.document.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;

/**
 * The list of values used where the code names the implementation; it is a {@link ValueList}.
 */
public class ValueListImpl extends ValueList {

    public ValueListImpl() {
        super();
    }

    public ValueListImpl( Application application ) {
        super( application );
    }

    public ValueListImpl( ValueList other ) {
        super( other );
    }
}

// Stand-in for the host framework (com.infodesire.v20): a key made of several parts, equal when all parts are equal.
package com.infodesire.v20.util;

import java.util.Arrays;

public class SimpleCompoundKey {

    protected final Object[] parts;

    public SimpleCompoundKey( Object... parts ) {
        this.parts = parts;
    }

    public Object getPart( int index ) {
        return parts[ index ];
    }

    @Override
    public boolean equals( Object o ) {
        return o != null && o.getClass() == getClass() && Arrays.equals( parts, ( (SimpleCompoundKey) o ).parts );
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode( parts );
    }

    @Override
    public String toString() {
        return Arrays.toString( parts );
    }

}

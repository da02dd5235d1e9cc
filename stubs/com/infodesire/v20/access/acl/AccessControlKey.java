// Stand-in for the host framework (com.infodesire.v20): the key under which an access rule (menu entry, action) is kept.
package com.infodesire.v20.access.acl;

public class AccessControlKey {

    private final String name;

    public AccessControlKey( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof AccessControlKey && ( (AccessControlKey) o ).name.equals( name );
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

}

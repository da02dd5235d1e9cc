// Stand-in for the host framework (com.infodesire.v20): a login of a client, linked to its employee document.
package com.infodesire.v20.access;

import java.util.Set;

import com.infodesire.v20.document.DocumentLink;

public class User {

    private final Integer id;
    private final String name;
    private final String clientId;
    private final DocumentLink employee;

    public User( Integer id, String name, String clientId, DocumentLink employee ) {
        this.id = id;
        this.name = name;
        this.clientId = clientId;
        this.employee = employee;
    }

    public Integer getId() {
        return id;
    }

    /** The login name. */
    public String getName() {
        return name;
    }

    public String getClientId() {
        return clientId;
    }

    /** The employee document of this user, or null. */
    public DocumentLink getEmployee() {
        return employee;
    }

    /** The document types this user may create. */
    public Set<String> getCreatableDocuments( AccessManager accessManager ) {
        return accessManager.getCreatableDocuments( this );
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof User && ( (User) o ).id.equals( id ) && ( (User) o ).clientId.equals( clientId );
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

}

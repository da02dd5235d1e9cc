// Stand-in for the host framework (com.infodesire.v20): a user group with its members and general rights per document type.
package com.infodesire.v20.access;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Group {

    private final Integer id;
    private final String name;
    private final Set<Integer> users = new HashSet<Integer>();
    /** Document type -> access level that members have on every document of the type. */
    private final Map<String, Byte> generalRights = new TreeMap<String, Byte>();

    public Group( Integer id, String name ) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The ids of the member users. */
    public Set<Integer> getUsers() {
        return users;
    }

    public Map<String, Byte> getGeneralRights() {
        return generalRights;
    }

}

// Stand-in for the host framework (com.infodesire.v20): the rights of one document: its owner and the groups of relatives and friends.
package com.infodesire.v20.access.model;

public class IndividualAccessRights {

    /** User id of the owner, 0 for none. */
    private Integer owner = 0;
    /** Group id of the relatives, 0 for none. */
    private Integer relatives = 0;
    /** Group id of the friends, 0 for none. */
    private Integer friends = 0;

    public Integer getOwner() {
        return owner;
    }

    public void setOwner( Integer owner ) {
        this.owner = owner;
    }

    public Integer getRelatives() {
        return relatives;
    }

    public void setRelatives( Integer relatives ) {
        this.relatives = relatives;
    }

    public Integer getFriends() {
        return friends;
    }

    public void setFriends( Integer friends ) {
        this.friends = friends;
    }

    @Override
    public String toString() {
        return "owner " + owner + ", relatives " + relatives + ", friends " + friends;
    }

}

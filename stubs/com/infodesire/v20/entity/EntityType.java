// Stand-in for the host framework (com.infodesire.v20): the type of an entity.
package com.infodesire.v20.entity;

/**
 * The type of an entity. An enum of entity types implements it as it is, since every enum
 * constant already has name().
 */
public interface EntityType {

    /**
     * The name of the type, for example ACTION.
     */
    String name();

}

/*
 * Interface for owners of entity lists. A list reports each entity added or removed, together with
 * its index, and the owner answers a validity check.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;

/**
 * Owner of entity lists. An EntityListImpl built for a container reports additions and removals to
 * it.
 */
public interface Container {

	/**
	 * EntityListImpl calls this after the add, with the entity's new position as the index.
	 */
	void notifyAdd( EntityList list, int index, Entity entity );

	void notifyRemove( EntityList list, int index, Entity entity );

	/**
	 * Null when the container is valid.
	 */
	DocumentValidity checkValid();
}

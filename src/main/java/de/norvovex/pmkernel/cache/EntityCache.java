/*
 * Maps entity addresses to entities in a plain hash map, so lookups depend on EntityAddress
 * equality and no locking is done.
 */
package de.norvovex.pmkernel.cache;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Entities built during one computation, by address, so that each is built only once.
 */
public class EntityCache {

	private final Map<EntityAddress, Entity> entities = new HashMap<EntityAddress, Entity>();

	/**
	 * The cached entity, or null.
	 */
	public Entity get( EntityAddress address ) {
		return entities.get( address );
	}

	/**
	 * Stores the entity under its address, replacing an earlier one.
	 */
	public void put( Entity entity ) {
		// The entity must not be null, because its address is read to form the key.
		entities.put( entity.getEntityAddress(), entity );
	}
}

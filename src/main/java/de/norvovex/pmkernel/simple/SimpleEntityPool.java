/*
 * Holds entities in one map keyed by the entity type's string form, a colon and the entity id. For
 * example, type "Job" and id "42" give "Job:42". store, find and remove all build that same key,
 * so storing a second entity with an equal key replaces the first. The two getAll methods copy the
 * pooled values into new lists.
 */
package de.norvovex.pmkernel.simple;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityFinder;
import de.norvovex.pmkernel.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An entity pool in memory.
 */
public class SimpleEntityPool implements EntityFinder {

    /**
     * Pooled entities
     */
    private Map pool = new HashMap();

    /**
     * Find entity
     */    
    public Entity find( EntityAddress address ) {
        return find( address.getEntityType(),
            address.getId() );
    }

    /**
     * Find entity
     */
    public Entity find( EntityType type, String id ) {
        // Returns null when no entity is stored under the key.
        return (Entity) pool.get(type.toString() + ":" + id);
    }

    /**
     * Store an entity in memory
     */
    public void store( Entity entity ) {
        pool.put( entity.getEntityType().toString() + ":" +
			entity.getId(),
            entity );

    }

    /**
     * Remove an entity
     */
    public void remove( Entity entity ) {
        pool.remove( entity.getEntityType().toString() + ":" +
                entity.getId() );
    }

    /**
     * Get all
     */
    public List getAll() {
        // The result is a new list, so adding to it or removing from it leaves the pool unchanged.
        // Its order follows the HashMap, which is unspecified.
        List result = new ArrayList();
        result.addAll( pool.values() );
        return result;
    }

    /**
     * Get all
     */
    public List getAll( EntityType type ) {
        List result = new ArrayList();
        Iterator i = pool.values().iterator();
        while (i.hasNext()) {
            Entity entity = (Entity) i.next();
            // Types are compared by reference, not with equals.
            if (entity.getEntityType() == type) {
                result.add( entity );
            }
        }
        return result;
    }

}

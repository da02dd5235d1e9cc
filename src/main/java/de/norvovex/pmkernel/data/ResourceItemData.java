/*
 * Base for resource item entities that fixes the entity type and keeps the id in a protected field
 * set by subclasses.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;

/**
 * Abstract base for resource items.
 */
public abstract class ResourceItemData extends EntityBase {

	@Override
	public EntityType getEntityType() {
		return EntityType.RESOURCE_ITEM;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}
}

/*
 * Base for project state entities that fixes the entity type and keeps the id in a protected field
 * set by subclasses.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;

/**
 * Abstract base for project states.
 */
public abstract class StateData extends EntityBase {

	@Override
	public EntityType getEntityType() {
		return EntityType.STATE;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}
}

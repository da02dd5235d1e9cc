/*
 * Base for unit entities that fixes the entity type, implements Unit and keeps the id in a
 * protected field set by subclasses.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Unit;

/**
 * Abstract base for units.
 */
public abstract class UnitData extends EntityBase implements Unit {

	@Override
	public EntityType getEntityType() {
		return EntityType.UNIT;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}
}

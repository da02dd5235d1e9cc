/*
 * Base for value added tax entities that fixes the entity type and keeps the id in a protected
 * field set by subclasses.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;

/**
 * Abstract base for value added taxes.
 */
public abstract class ValueAddedTaxData extends EntityBase {

	@Override
	public EntityType getEntityType() {
		return EntityType.VALUE_ADDED_TAX;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}
}

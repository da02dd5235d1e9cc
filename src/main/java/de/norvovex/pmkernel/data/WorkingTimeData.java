/*
 * Base for working-time entities that fixes the entity type and returns the date, presence, mode,
 * duration and id straight from protected fields.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.WorkingTime;
import de.norvovex.pmkernel.WorkingTimeMode;

import java.util.Date;

/**
 * Abstract base for working times. Subclasses fill the protected fields. Identity comes from the
 * entity address.
 */
public abstract class WorkingTimeData extends EntityBase implements WorkingTime {

	@Override
	public EntityType getEntityType() {
		return EntityType.WORKING_TIME;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	protected Date date;

	@Override
	public Date getDate() {
		return date;
	}

	protected String presence;

	@Override
	public String getPresence() {
		return presence;
	}

	/**
	 * Defaults to FULL_DAY, the same fallback WorkingTimeMode.forCode uses for unknown codes.
	 */
	protected WorkingTimeMode mode = WorkingTimeMode.FULL_DAY;

	@Override
	public WorkingTimeMode getMode() {
		return mode;
	}

	/**
	 * Zero until a subclass sets it.
	 */
	protected double duration;

	@Override
	public double getDuration() {
		return duration;
	}
}

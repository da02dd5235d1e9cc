/*
 * Base for timing entities that fixes the entity type and keeps the id, the minimum and maximum
 * buffers and the days per week in protected fields for subclasses to fill.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.ProjectTiming;

/**
 * Abstract base for timings. The buffer times are counted in working days; getDaysPerWeek tells
 * how many weekdays from Monday count as working days.
 */
public abstract class ProjectTimingData extends EntityBase implements ProjectTiming {

	@Override
	public EntityType getEntityType() {
		return EntityType.PROJECT_TIMING;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	protected int minTime;

	public int getMinTime() {
		return minTime;
	}

	protected int maxTime;

	public int getMaxTime() {
		return maxTime;
	}

	/**
	 * Stays 5 unless a subclass assigns another count.
	 */
	protected int daysPerWeek = 5;

	public int getDaysPerWeek() {
		return daysPerWeek;
	}
}

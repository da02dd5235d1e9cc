package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.ProjectTiming;

/**
 * Abstract base for timings. The buffer times are counted in working days; getDaysPerWeek tells
 * how many weekdays from Monday count as working days.
 */
public abstract class ProjectTimingData implements ProjectTiming {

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

	protected int daysPerWeek = 5;

	public int getDaysPerWeek() {
		return daysPerWeek;
	}

	@Override
	public String getCaption( boolean includeType ) {
		return (includeType?getEntityType().toString():"")+" "+getId();
	}

	private EntityAddress entityAddress;

	@Override
	public EntityAddress getEntityAddress() {
		if (entityAddress==null)
			entityAddress = new EntityAddress( this );
		return entityAddress;
	}

	@Override
	public int hashCode() {
		return getEntityAddress().hashCode();
	}

	@Override
	public boolean equals( Object obj ) {
		return ( obj instanceof Entity ) && getEntityAddress().equals( ((Entity)obj).getEntityAddress() );
	}

	@Override
	public String toString() {
		return getCaption( true );
	}
}

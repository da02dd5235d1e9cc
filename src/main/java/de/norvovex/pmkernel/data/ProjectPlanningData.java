package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.ProjectPlanning;

/**
 * Abstract base for plannings. The job is loaded on first access through loadJob. Identity comes
 * from the entity address.
 */
public abstract class ProjectPlanningData implements ProjectPlanning {

	@Override
	public EntityType getEntityType() {
		return EntityType.PROJECT_PLANNING;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	public void setId( String id ) {
		this.id = id;
	}

	private PersonDayTime start;

	@Override
	public PersonDayTime getStart() {
		return start;
	}

	@Override
	public void setStart( PersonDayTime start ) {
		this.start = start;
	}

	private PersonDayTime end;

	@Override
	public PersonDayTime getEnd() {
		return end;
	}

	@Override
	public void setEnd( PersonDayTime end ) {
		this.end = end;
	}

	private Job job;

	@Override
	public Job getJob() {
		if (job==null)
			loadJob();
		return job;
	}

	@Override
	public void setJob( Job job ) {
		this.job = job;
	}

	protected abstract void loadJob();

	private double time;

	@Override
	public double getTime() {
		return time;
	}

	@Override
	public void setTime( double time ) {
		this.time = time;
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

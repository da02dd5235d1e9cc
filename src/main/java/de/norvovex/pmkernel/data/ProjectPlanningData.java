/*
 * Base for planning entities that fixes the entity type and holds id, start, end, job and hours in
 * fields; only the job is fetched lazily through the abstract loadJob.
 */
package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.ProjectPlanning;

/**
 * Abstract base for plannings. The job is loaded on first access through loadJob. Identity comes
 * from the entity address.
 */
public abstract class ProjectPlanningData extends EntityBase implements ProjectPlanning {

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
		// A null job triggers loadJob on every call, so a loadJob that finds nothing is tried
		// again next time, and setJob(null) forces a load on the next access.
		if (job==null)
			loadJob();
		return job;
	}

	@Override
	public void setJob( Job job ) {
		this.job = job;
	}

	/**
	 * Subclasses cannot reach the private field, so loadJob has to call setJob for getJob to see a
	 * job.
	 */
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
}

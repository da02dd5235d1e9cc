/*
 * Base for deadline entities that fixes the entity type and holds an id, a milestone date and a
 * report date in protected fields that subclasses fill; debug renders a caption line.
 */
package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;

import java.util.Date;

/**
 * Abstract base for deadlines. Identity comes from the entity address.
 */
public abstract class DeadlineData extends EntityBase implements Deadline {

	@Override
	public EntityType getEntityType() {
		return EntityType.DEADLINE;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	protected Date milestoneDate;

	@Override
	public Date getMilestoneDate() {
		return milestoneDate;
	}

	protected Date reportDate;

	@Override
	public Date getReportDate() {
		return reportDate;
	}

	/**
	 * A null milestone date leaves only the caption and a trailing space.
	 */
	public String debug() {
		// Output is the caption plus the milestone date at that report.
		return toString()+" "+( getMilestoneDate()==null ? "" : new DateTime( getMilestoneDate() ).getDateString() );
	}
}

package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;

import java.util.Date;

/**
 * Abstract base for deadlines. Identity comes from the entity address.
 */
public abstract class DeadlineData implements Deadline {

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

	public String debug() {
		// Output is the caption plus the milestone date at that report.
		return toString()+" "+( getMilestoneDate()==null ? "" : new DateTime( getMilestoneDate() ).getDateString() );
	}
}

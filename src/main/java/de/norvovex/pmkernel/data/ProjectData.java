/*
 * Base for project entities that fixes the entity type and adds a debug line built from the
 * planned dates.
 */
package de.norvovex.pmkernel.data;

import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Project;

/**
 * Abstract base for projects.
 */
public abstract class ProjectData extends EntityBase implements Project {

	@Override
	public EntityType getEntityType() {
		return EntityType.PROJECT;
	}

	/**
	 * Either date may be null and is then left blank, so with both missing the result is the
	 * caption followed by a bare dash between spaces.
	 */
	public String debug() {
		// Output is the caption plus the planned begin and end.
		return toString()
			+ " " + ( getProjectBeginDatePlanning() == null ? "" : new DateTime( getProjectBeginDatePlanning() ).getDateString() )
			+ " - " + ( getProjectEndDatePlanning() == null ? "" : new DateTime( getProjectEndDatePlanning() ).getDateString() );
	}
}

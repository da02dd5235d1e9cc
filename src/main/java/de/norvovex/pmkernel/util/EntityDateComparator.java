/*
 * Orders entities by a time point looked up according to each entity's type and compared with
 * ComparableUtils.compare.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;

import java.util.Comparator;

/**
 *  Compare entity types by date: Jobs, processes, projects and milestones
 *  are sorted by their start time point.
 * 
 */

public class EntityDateComparator implements Comparator<Entity> {
	
	public int compare( Entity e1, Entity e2 ) {
		PersonDayTime time1 = getTime( e1 );
		PersonDayTime time2 = getTime( e2 );
		return ComparableUtils.compare( time1, time2 );
	}
	
	/**
	 * Jobs, processes and projects supply their start time point and milestones their single time
	 * point; any other type yields null, which is handed to ComparableUtils.compare.
	 */
	private PersonDayTime getTime( Entity entity ) {
		EntityType type = entity.getEntityType();
		
		if( type == EntityType.JOB ) {
			return ((Job) entity).getStartTimepoint();
		} else if( type == EntityType.PROCESS ) {
			return ((de.norvovex.pmkernel.Process) entity).getStartTimepoint();		
		} else if( type == EntityType.PROJECT ) {
			return ((Project) entity).getStartTimepoint();
		} else if( type == EntityType.MILESTONE) {
			return ((Milestone) entity).getTimepoint();
		} else {
			return null;
		}
	}
	
	@Override
	public boolean equals( Object obj ) {
		// The comparator has no state, so every instance equals every other.
		return obj instanceof EntityDateComparator;
	}

}

/*
 * Describes a project as an entity: planned begin and end dates that can be changed, start and end
 * timepoints in person days, its workflow state as text, its customer, an external flag and a
 * commission type, plus a flattening of the project and the entities below it.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Date;
import java.util.List;

/**
 * A project of the kernel.
 */
public interface Project extends Entity {

	Date getProjectBeginDatePlanning();

	void setProjectBeginDatePlanning( Date begin );

	Date getProjectEndDatePlanning();

	void setProjectEndDatePlanning( Date end );

	PersonDayTime getStartTimepoint();

	PersonDayTime getEndTimepoint();

	/**
	 * The workflow state of the project (Active field).
	 */
	String getActive();

	Customer getCustomer();

	boolean getExternal();

	String getTypeCommission();

	/**
	 * The project and the entities below it, as the configuration selects them.
	 */
	List<Entity> flatten( FlatListConfiguration configuration );
}

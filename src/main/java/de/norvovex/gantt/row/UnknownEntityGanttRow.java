/*
 * Row for an entity with no timing: it keeps the entity's id, caption and state but reports no
 * start, end or column values.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Entity;

public class UnknownEntityGanttRow extends EntityBasedGanttRow {

	public UnknownEntityGanttRow( Entity entity ) {

		super( entity );
	}


	public PersonDayTime getStart() {

		return null;
	}


	public PersonDayTime getEnd() {

		return null;
	}


	public String getLocalizedValue( String column ) {

		return null;
	}

}

/*
 * Draws a project as a bold planned bar between its start and end timepoints, with no secondary
 * bar or markers. Column values come from the project's document, which requires the entity to
 * also be a ProjectDocument.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.gantt.GanttColors;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.awt.Color;

public class ProjectGanttRow extends EntityBasedGanttRow {

	public ProjectGanttRow( Project project ) {
		super( project );
	}


	public boolean getIsLine() {

		return true;
	}


	public boolean getBold() {

		return true;
	}


	public PersonDayTime getStart() {

		return( ( Project )entity ).getStartTimepoint();
	}


	public PersonDayTime getEnd() {

		return( ( Project )entity ).getEndTimepoint();
	}


	public Color getColor() {

		return GanttColors.PLANNED_PROJECT;
	}


	public String getLocalizedValue( String column ) {

		Document project = ( ( ProjectDocument )entity ).getDocument();

		// Map the generic start/end columns to the project's planning fields
		if( column.equals( "start" )) column = "ProjectBeginDatePlanning";
		else if( column.equals( "end" )) column = "ProjectEndDatePlanning";

		// Column names other than start and end are looked up unchanged; a field the document
		// lacks yields null rather than an empty string.
		if( project.hasValue( column )) {
			return project.getLocalizedValue( column );
		}

		return null;
	}

}

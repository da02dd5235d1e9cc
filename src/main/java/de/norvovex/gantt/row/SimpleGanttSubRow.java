/*
 * Holds a fixed start, end and color for a bar that has no entity behind it, so caption, state and
 * every column value are null.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.time.PersonDayTime;

import java.awt.Color;

public class SimpleGanttSubRow extends AbstractGanttRow {

	private PersonDayTime start;
	private PersonDayTime end;
	private Color color;


	public SimpleGanttSubRow( PersonDayTime start, PersonDayTime end,
	                   Color color ) {

		// The id is the string form of start, so a null start gives the id "null", and two
		// sub-rows whose starts print alike share an id.
		super( "" + start );
		this.start = start;
		this.end = end;
		this.color = color;
	}


	public PersonDayTime getStart() {

		return start;
	}


	public PersonDayTime getEnd() {

		return end;
	}


	public Color getColor() {

		return color;
	}


	public String getCaption( boolean showDocumentType ) {

		return null;
	}


	public LocalizedString getState() {

		return null;
	}


	public Color getStateColor() {

		return null;
	}


	public String getLocalizedValue( String column ) {

		return null;
	}

}

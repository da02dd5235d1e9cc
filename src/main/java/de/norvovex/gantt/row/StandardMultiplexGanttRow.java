/*
 * Groups several Gantt rows under one caption and reports their combined span: start is the
 * earliest sub-row start, and end is the latest sub-row end. getStart and getEnd call recalculate
 * before returning, and add and clear set the dirty flag that lets it rebuild the span. The row
 * has no color, markers, breaks or secondary range of its own; the display window dates are only
 * stored and handed back.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.ComparableUtils;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.MultiplexGanttRow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class StandardMultiplexGanttRow implements MultiplexGanttRow {

    private List<GanttRow> subRows = new ArrayList<>();
    private String id;
    private String caption;
    /**
     * False until the first add or clear, so a row that never had sub-rows skips the loop and
     * reports a null start and end.
     */
    private boolean dirty = false;
    private PersonDayTime start;
    private PersonDayTime end;
    private Date displayStart;
    private Date displayEnd;


    public StandardMultiplexGanttRow( String id, String caption, Date displayStart, Date displayEnd ) {

        this.id = id;
        this.caption = caption;
        this.displayStart = displayStart;
        this.displayEnd = displayEnd;
    }


    public void add( GanttRow subRow ) {

        subRows.add( subRow );
        dirty = true;
    }


    /**
     * Iterates the live sub-row list, so its order is the order of the add calls.
     */
    public Iterator iterator() {

        return subRows.iterator();
    }


    public boolean getIsLine() {

        return false;
    }


    public boolean getBold() {

        return false;
    }


    public PersonDayTime getStart() {

        recalculate();

        return start;
    }


    public PersonDayTime getEnd() {

        recalculate();

        return end;
    }


    public String getCaption( boolean showDocumentType ) {

        return caption;
    }


    public boolean getShowSecondaryLine() {

        return false;
    }


    public PersonDayTime getStartSecondary() {

        return null;
    }


    public PersonDayTime getEndSecondary() {

        return null;
    }


    public String getId() {

        return id;
    }


    public Color getColor() {

        return null;
    }


    public Color getSecondaryColor() {

        return null;
    }


    public boolean getShowExtraMarkers() {

        return false;
    }


    public Color getExtraMarkerColor() {

        return null;
    }


    public List<PersonDayTime> getExtraMarkers() {

        return null;
    }


    public Ranges<PersonDayTime> getBreaks() {

        return null;
    }


    @SuppressWarnings( "unchecked" )
    private void recalculate() {

        // When the row is not dirty, the cached start and end are returned as they are.
        if( dirty ) {

            // Reset first, so that recalculating after clear yields null for an empty row instead
            // of the old span.
            start = null;
            end = null;

            Iterator i = subRows.iterator();
            while( i.hasNext() ) {

                GanttRow subRow = ( GanttRow )i.next();
                // Each step keeps the smaller start and the larger end, so sub-rows spanning days
                // 3–5 and 1–4 give a span of 1–5.
                start = ( PersonDayTime )ComparableUtils.getMin( start, subRow.getStart() );
                end = ( PersonDayTime )ComparableUtils.getMax( end, subRow.getEnd() );
            }
        }
    }


    public void clear() {

        subRows.clear();
        dirty = true;
    }


    public Date getDisplayStart() {
		return displayStart;
	}


	public void setDisplayStart(Date displayStart) {
		this.displayStart = displayStart;
	}


	public Date getDisplayEnd() {
		return displayEnd;
	}


	public void setDisplayEnd(Date displayEnd) {
		this.displayEnd = displayEnd;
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

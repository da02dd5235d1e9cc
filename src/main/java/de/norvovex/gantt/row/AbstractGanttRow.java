/*
 * Supplies the default answers for a Gantt row, so subclasses override only what differs: a
 * non-bold line drawn gray, no secondary range, no extra markers and no breaks. Only the id is
 * stored here; start, end, caption, state and column values are left to subclasses.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.gantt.GanttRow;

import java.awt.Color;
import java.util.List;

public abstract class AbstractGanttRow implements GanttRow {

    private String id;


    public AbstractGanttRow( String id ) {

        this.id = id;
    }


    public String getId() {

        return id;
    }


    public boolean getIsLine() {

        return true;
    }


    public boolean getBold() {

        return false;
    }


    public boolean getShowSecondaryLine() {

        return false;
    }


    public boolean getShowExtraMarkers() {

        return false;
    }


    public PersonDayTime getStartSecondary() {

        return null;
    }


    public PersonDayTime getEndSecondary() {

        return null;
    }


    public Color getColor() {

        return Color.GRAY;
    }


    public Color getSecondaryColor() {

        return Color.BLACK;
    }


    public Color getExtraMarkerColor() {

        return Color.LIGHT_GRAY;
    }


    /**
     * The default is null rather than an empty list, so code reading markers from a row that keeps
     * this default must handle null.
     */
    public List<PersonDayTime> getExtraMarkers() {

        return null;
    }


    public Ranges<PersonDayTime> getBreaks() {

        return null;
    }
}

/*
 * Read-only description of a row for drawing; start and end bounds are PersonDayTime values, which
 * StandardGanttDialogModel turns into dates as the day plus the share of the day.
 */
package de.norvovex.gantt;

import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.range.Ranges;
import com.infodesire.v20.util.time.PersonDayTime;

import java.awt.Color;
import java.util.List;

/**
 * One line of a Gantt chart: a bar from start to end, optionally a secondary line (for example the
 * tracked span), extra markers and breaks, and the texts shown beside it.
 */
public interface GanttRow {

    String getId();

    /**
     * True if the row is drawn as a bar of its own.
     */
    boolean getIsLine();

    boolean getBold();

    /**
     * May be null or have no day; StandardGanttDialogModel.time then gives null and the row does
     * not count for the shown period.
     */
    PersonDayTime getStart();

    PersonDayTime getEnd();

    boolean getShowSecondaryLine();

    PersonDayTime getStartSecondary();

    PersonDayTime getEndSecondary();

    Color getColor();

    Color getSecondaryColor();

    boolean getShowExtraMarkers();

    Color getExtraMarkerColor();

    List<PersonDayTime> getExtraMarkers();

    /**
     * Spans inside the bar that are not worked, or null.
     */
    Ranges<PersonDayTime> getBreaks();

    String getCaption( boolean showDocumentType );

    LocalizedString getState();

    Color getStateColor();

    /**
     * The text of a table column beside the chart ("start", "end" or a field name), or null.
     */
    String getLocalizedValue( String column );

}

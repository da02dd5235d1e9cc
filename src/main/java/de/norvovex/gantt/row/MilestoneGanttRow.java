/*
 * Shows a milestone as a single point, with start and end both being the milestone timepoint. Its
 * deadlines supply the rest: one extra marker per deadline at that deadline's milestone date, and
 * a secondary range from the earliest to the latest of those dates. Each of the three deadline
 * methods walks the deadline list afresh on every call.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.gantt.GanttColors;
import de.norvovex.pmkernel.Deadline;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.document.MilestoneDocument;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MilestoneGanttRow extends EntityBasedGanttRow {

    public MilestoneGanttRow( Milestone milestone ) {
        super( milestone );
    }


    public boolean getShowSecondaryLine() {

        return false;
    }


    public boolean getShowExtraMarkers() {

        return true;
    }


    public PersonDayTime getStart() {

        return( ( Milestone )entity ).getTimepoint();
    }


    public PersonDayTime getEnd() {

        return( ( Milestone )entity ).getTimepoint();
    }


    public PersonDayTime getStartSecondary() {

        // Starts at null and folds each deadline's milestone date through DateUtils.getMin; with
        // no deadlines the loop never runs and the method returns null.
        Date minDate = null;

        EntityList deadlines = ( ( Milestone )entity ).getDeadlines();
        for( int d = 0; d < deadlines.size(); d++ ) {

            Deadline deadline = ( Deadline )deadlines.getEntity( d );
            minDate = DateUtils.getMin( minDate, deadline.getMilestoneDate() );
        }

        if( minDate == null ) return null;

        return new PersonDayTime( minDate, 0.0 );
    }


    public PersonDayTime getEndSecondary() {

        // Mirrors getStartSecondary using DateUtils.getMax; the latest date gets 1.0 where the
        // earliest got 0.0.
        Date maxDate = null;

        EntityList deadlines = ( ( Milestone )entity ).getDeadlines();
        for( int d = 0; d < deadlines.size(); d++ ) {

            Deadline deadline = ( Deadline )deadlines.getEntity( d );
            maxDate = DateUtils.getMax( maxDate, deadline.getMilestoneDate() );
        }

        if( maxDate == null ) return null;

        return new PersonDayTime( maxDate, 1.0 );
    }


    public Color getColor() {

        return GanttColors.PLANNED_MILESTONE;
    }


    public Color getExtraMarkerColor() {

        return GanttColors.TRACKED_MILESTONE;
    }


    /**
     * Unlike the null default in AbstractGanttRow this is never null: it is an empty list when
     * there are no deadlines, otherwise one entry per deadline in list order with duplicates kept.
     * For example, three deadlines with two equal dates give three markers.
     */
    public List<PersonDayTime> getExtraMarkers() {

        List<PersonDayTime> result = new ArrayList<PersonDayTime>();

        EntityList deadlines = ( ( Milestone )entity ).getDeadlines();
        for( int d = 0; d < deadlines.size(); d++ ) {

            Deadline deadline = ( Deadline )deadlines.getEntity( d );
            result.add( new PersonDayTime( deadline.getMilestoneDate(), 0.0 ));
        }

        return result;
    }


    /**
     * "start" and "end" both map to the milestone's Date. The entity must also be a
     * MilestoneDocument.
     */
    public String getLocalizedValue( String column ) {

        Document milestone = ( ( MilestoneDocument )entity ).getDocument();

        if( column.equals( "start" ) || column.equals( "end" )) column = "Date";

        if( milestone.hasValue( column )) {
            return milestone.getLocalizedValue( column );
        }

        return null;
    }

}

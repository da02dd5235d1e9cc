/*
 * Row objects are not kept: getRows builds new ones from the entity list on every call, and
 * getMinStart and getMaxEnd call it again each time. Each setter updates both the field and the
 * dialog's document, while commitViewData copies the other way. markChanged maps a clicked row
 * back to the dialog's own entity by type and id, and save stores the marked entities in the order
 * they were marked.
 */
package de.norvovex.gantt.dialog.impl;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.dialog.GanttDialogModel;
import de.norvovex.gantt.row.EntityBasedGanttRow;
import de.norvovex.gantt.row.JobGanttRow;
import de.norvovex.gantt.row.MilestoneGanttRow;
import de.norvovex.gantt.row.ProcessGanttRow;
import de.norvovex.gantt.row.ProjectGanttRow;
import de.norvovex.gantt.row.UnknownEntityGanttRow;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of the Gantt dialog. The shown period and the size of the chart are kept in the
 * dialog's document (fields Start, End, Width, LineHeight), so what the user types there is taken
 * by commitViewData and what the controller sets is shown. The entities are loaded once; a click
 * into the chart changes them in memory and save stores the changed ones.
 */
public class StandardGanttDialogModel implements GanttDialogModel {

    /**
     * Fixed factor reported by getEnlarge, e.g. 800 × 1.5 = 1200.
     */
    private static final double ENLARGE = 1.5;

    private Application application;
    private Document vars;
    private List<Entity> entities;
    /**
     * Starting size, written into the document by the constructor.
     */
    private int width = 800;
    private int lineHeight = 20;
    private Date start;
    private Date end;
    /**
     * Keyed by type and id, so marking the same entity twice saves it once; the linked map keeps
     * marking order for save.
     */
    private Map<String, Entity> changed = new LinkedHashMap<String, Entity>();
    private MemoryLog log;

    public StandardGanttDialogModel( Application application, Document vars, List<Entity> entities ) {
        this.application = application;
        this.vars = vars;
        this.entities = entities;
        this.log = new MemoryLog( application );
        // Runs after entities are assigned, since getMinStart and getMaxEnd build rows from them;
        // with no dates at all the period becomes now to now plus DAY.
        setWidth( width );
        setLineHeight( lineHeight );
        setStart( getMinStart() );
        setEnd( getMaxEnd() );
    }

    /**
     * One row per entity: project, process, job or milestone.
     */
    public List<GanttRow> getRows() {
        List<GanttRow> rows = new ArrayList<GanttRow>();
        for ( Entity entity : entities ) {
            EntityType type = entity.getEntityType();
            // Dispatch on the entity type; any other type still gets a row, so the list has one
            // row per entity in entity order.
            if ( type == EntityType.PROJECT ) {
                rows.add( new ProjectGanttRow( (Project) entity ) );
            } else if ( type == EntityType.PROCESS ) {
                rows.add( new ProcessGanttRow( application, (de.norvovex.pmkernel.Process) entity ) );
            } else if ( type == EntityType.JOB ) {
                rows.add( new JobGanttRow( application, (Job) entity ) );
            } else if ( type == EntityType.MILESTONE ) {
                rows.add( new MilestoneGanttRow( (Milestone) entity ) );
            } else {
                rows.add( new UnknownEntityGanttRow( entity ) );
            }
        }
        return rows;
    }

    public MemoryLog getLog() {
        return log;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth( int width ) {
        this.width = width;
        // The document mirrors the field so the dialog shows the new value.
        vars.setValue( "Width", new Value( width ) );
    }

    @Override
    public int getLineHeight() {
        return lineHeight;
    }

    @Override
    public void setLineHeight( int lineHeight ) {
        this.lineHeight = lineHeight;
        vars.setValue( "LineHeight", new Value( lineHeight ) );
    }

    @Override
    public double getEnlarge() {
        return ENLARGE;
    }

    @Override
    public Date getStart() {
        return start;
    }

    @Override
    public void setStart( Date start ) {
        this.start = start;
        // start must not be null, since its time is read; getMinStart never returns null.
        vars.setValue( "Start", new Value( new DateTime( start.getTime() ) ) );
    }

    @Override
    public Date getEnd() {
        return end;
    }

    @Override
    public void setEnd( Date end ) {
        this.end = end;
        vars.setValue( "End", new Value( new DateTime( end.getTime() ) ) );
    }

    /**
     * The earliest start of the rows; today if no row has one.
     */
    @Override
    public Date getMinStart() {
        Date min = null;
        for ( GanttRow row : getRows() ) {
            Date date = time( row.getStart() );
            if ( date != null && ( min == null || date.before( min ) ) ) {
                min = date;
            }
        }
        // With no dated row the application's local now is used.
        return min != null ? min : application.getLocalTime().now().getTime();
    }

    /**
     * The latest end of the rows; a day after the earliest start if no row has one.
     */
    @Override
    public Date getMaxEnd() {
        Date max = null;
        for ( GanttRow row : getRows() ) {
            Date date = time( row.getEnd() );
            if ( date != null && ( max == null || date.after( max ) ) ) {
                max = date;
            }
        }
        // Falls back one DAY after getMinStart, which builds the rows again; with no dated rows
        // that is now plus DAY.
        return max != null ? max : new Date( getMinStart().getTime() + StandardGanttImage.DAY );
    }

    /**
     * The point in time of a bound: the day plus the share of the day.
     */
    static Date time( PersonDayTime point ) {
        if ( point == null || point.getDay() == null ) {
            return null;
        }
        // With DAY as the length of a day, a share of 0.5 adds half a day; the cast to long drops
        // any fraction of a millisecond.
        return new Date( point.getDay().getTime() + (long) ( point.getPersonTime() * StandardGanttImage.DAY ) );
    }

    /**
     * Takes Start, End, Width and LineHeight as the dialog's document holds them.
     */
    @Override
    public void commitViewData() {
        // An empty Start or End keeps the previous value; Width and LineHeight are taken whenever
        // the field exists.
        if ( vars.hasValue( "Start" ) && vars.dateTimeValue( "Start" ) != null ) {
            start = vars.dateTimeValue( "Start" ).getTime();
        }
        if ( vars.hasValue( "End" ) && vars.dateTimeValue( "End" ) != null ) {
            end = vars.dateTimeValue( "End" ).getTime();
        }
        if ( vars.hasValue( "Width" ) ) {
            width = vars.getValue( "Width" ).intValue();
        }
        if ( vars.hasValue( "LineHeight" ) ) {
            lineHeight = vars.getValue( "LineHeight" ).intValue();
        }
    }

    /**
     * Marks the row's entity for saving. A row made anew for an entity of the dialog (a job's
     * process) stands for the dialog's own entity, which holds the changes made in the dialog.
     */
    @Override
    public void markChanged( GanttRow row ) {
        if ( row instanceof EntityBasedGanttRow ) {
            Entity entity = ( (EntityBasedGanttRow) row ).getEntity();
            for ( Entity own : entities ) {
                // Ids are compared as text, so null ids match each other as "null"; the loop does
                // not stop, so the last match wins.
                if ( own.getEntityType() == entity.getEntityType() && String.valueOf( own.getId() ).equals( String.valueOf( entity.getId() ) ) ) {
                    entity = own;
                }
            }
            // If nothing matched, the row's own entity is stored; the key is type and id joined by
            // a colon.
            changed.put( entity.getEntityType() + ":" + entity.getId(), entity );
        }
    }

    /**
     * Saves the entities of the changed rows; each one is noted in the log.
     */
    @Override
    public void save() throws BsmException {
        // The first failure is logged and thrown, and the entities after it are not tried.
        for ( Entity entity : changed.values() ) {
            try {
                entity.save();
                log.info( "Saved " + entity.getCaption( true ) );
            } catch ( Exception e ) {
                log.error( entity.getCaption( true ) + ": " + e.getMessage() );
                throw new BsmException( "Cannot save " + entity.getCaption( true ), e );
            }
        }
        // Reached only when every save succeeded; after a failure the map still holds the entities
        // already saved, so the next save stores them again.
        changed.clear();
    }

}

/*
 * Draws a job as a planned bar from its start and end timepoints, plus a secondary bar from its
 * first to its last tracking date. State text and color come from the job, unless the owning
 * project is outside the ACTIVE meta status; then the project's state wins. The workflow manager
 * needed for that check is fetched lazily from the application.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.gantt.GanttColors;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Project;
import de.norvovex.projectWorkflow.ProjectWorkflowManager;
import de.norvovex.projectWorkflow.constants.ProjectMetaStatus;

import java.awt.Color;
import java.util.Date;

public class JobGanttRow extends EntityBasedGanttRow {
    private Application application;
    /**
     * Cached after the first lookup in getProjectWorkflowManager; it stays null until a state
     * method finds a project.
     */
    private ProjectWorkflowManager projectWorkflowManager;


    public JobGanttRow( Application application, Job entity ) {
        super( entity );
        this.application = application;
    }


    /**
     * Used by ProcessGanttRow, which overrides every method here that casts entity to Job, so
     * those casts are not reached for a process.
     */
    protected JobGanttRow( Application application, de.norvovex.pmkernel.Process entity ) {
        super( entity );
        this.application = application;
    }

    public boolean getIsLine() {
        return true;
    }


    public boolean getShowSecondaryLine() {
        return true;
    }


    public PersonDayTime getStart() {
        return( ( Job )entity ).getStartTimepoint();
    }


    public PersonDayTime getEnd() {
        return( ( Job )entity ).getEndTimepoint();
    }


    public PersonDayTime getStartSecondary() {
        // With no tracking there is no secondary start; the first date gets 0.0 here, and the last
        // date gets 1.0 in getEndSecondary.
        Date d = ( ( Job )entity ).findFirstTracking();
        if( d == null ) return null;
        return new PersonDayTime( d, 0.0 );
    }


    public PersonDayTime getEndSecondary() {
        Date d = ( ( Job )entity ).findLastTracking();
        if( d == null ) return null;
        return new PersonDayTime( d, 1.0 );
    }


    public Color getColor() {
        return GanttColors.PLANNED_JOB;
    }


    public Color getSecondaryColor() {
        return GanttColors.TRACKED_JOB;
    }


    public LocalizedString getState() {
        Project project = getProject();
        // A null project skips the check and falls back to the job's own state.
        if( project != null && !getProjectWorkflowManager().isMetaState( ProjectMetaStatus.ACTIVE, project.getActive() )) {
            return project.getStateValue();
        }
        return entity.getStateValue();
    }


    public Color getStateColor() {
        Project project = getProject();
        if( project != null && !getProjectWorkflowManager().isMetaState( ProjectMetaStatus.ACTIVE, project.getActive() )) {
            return project.getStateColor();
        }
        return entity.getStateColor();
    }

    private ProjectWorkflowManager getProjectWorkflowManager() {
        if( projectWorkflowManager == null) {
            projectWorkflowManager = (ProjectWorkflowManager) application.getComponentOfType( ProjectWorkflowManager.class );
        }
        return projectWorkflowManager;
    }


    protected Project getProject() {
        return( ( Job )entity ).getProject();
    }


    /**
     * column must be non-null; start and end become the planning date fields, other names are
     * looked up as given, and a field the document lacks yields null.
     */
    public String getLocalizedValue( String column ) {

        Document job = ( ( Job )entity ).getDocument();

        if( column.equals( "start" )) column = "BeginDatePlanning";
        else if( column.equals( "end" )) column = "EndDatePlanning";

        if( job.hasValue( column )) {
            return job.getLocalizedValue( column );
        }

        return null;
    }

}

/*
 * Tests the project plan view on project PL1 from the planning data. start opens the view with a
 * comma-separated column list and shows it; each cell is named after its column and line index, as
 * in ExternalDayRate_5. The tests read the text dump of the newest shown view, make edits with set
 * steps and press Save, and then check the saved Job, Process or Milestone documents.
 */
package de.norvovex.projectPlanning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

import org.junit.jupiter.api.Test;

/**
 * The planning columns on the lines of project PL1 (0 project, 1 milestone, 2 process Concept,
 * 3 its job PLJ1, 4 process of PLJ2 and PLJ3, 5 PLJ2, 6 PLJ3), shown and edited in the plan view.
 */
class ProjectPlanViewTest {

    /**
     * Set by start, or directly by the last test, and then read by view and job.
     */
    private Application app;

    private Launcher start() throws Exception {
        app = Launcher.start( "include example/kernel.data\ninclude example/planning.data\n" );
        Launcher launcher = new Launcher( app );
        // The arguments are a view name, the project link and the columns to show.
        launcher.step( "new de.norvovex.projectPlanning.ProjectPlanView x Project:PL1 Description,ExternalDayRate,ExternalDayRateType,Occupation" );
        launcher.step( "show" );
        return launcher;
    }

    private String view() {
        // The view the test opened is the last one in the shown list.
        View view = app.getShownViews().get( app.getShownViews().size() - 1 );
        return view.toText();
    }

    private String job( String key, String field ) throws Exception {
        // String.valueOf turns a missing value into "null" instead of throwing.
        return String.valueOf( app.getDocument( new DocumentLink( "Job:" + key ) ).getValue( field ) );
    }

    @Test
    void columnsShowAndEditTheJobsOfTheProject() throws Exception {
        Launcher launcher = start();
        // each column has a cell of its own on a line
        assertTrue( view().contains( "Description_3 [field] value=Concept" ), view() );
        assertTrue( view().contains( "ExternalDayRate_3 [field] value=800" ), view() );
        assertTrue( view().contains( "ExternalDayRateType_3 [field] value=daily" ), view() );
        // the column the configuration script adds
        assertTrue( view().contains( "Occupation_5 [field] value=Occupation:KDevelopment" ), view() );

        launcher.step( "set ExternalDayRate_5=720" );
        launcher.step( "set Description_6=Backend API" );
        launcher.step( "press Save" );
        assertEquals( "720", job( "PLJ2", "ExternalDayRate" ) );
        assertEquals( "Backend API", job( "PLJ3", "Description" ) );
        assertEquals( "750", job( "PLJ3", "ExternalDayRate" ) );
    }

    @Test
    void jobColumnsOnAProcessEditItsOnlyJobAndAreAbsentOnProjectsAndSharedProcesses() throws Exception {
        Launcher launcher = start();
        assertFalse( view().contains( "ExternalDayRate_0" ), view() );
        assertFalse( view().contains( "ExternalDayRate_4" ), view() );
        assertFalse( view().contains( "Occupation_2" ), view() );

        launcher.step( "set ExternalDayRate_2=900" );
        launcher.step( "press Save" );
        assertEquals( "900", job( "PLJ1", "ExternalDayRate" ) );
    }

    @Test
    void aProcessRowShowsAndSavesItsProcessAndASharedJobWritesItsProcessToo() throws Exception {
        Launcher launcher = start();
        assertTrue( view().contains( "Description_4 [field] value=Build" ), view() );
        launcher.step( "set Description_2=Concept phase" );
        launcher.step( "set Description_5=Frontend UI" );
        launcher.step( "press Save" );
        assertEquals( "Concept phase", app.getDocument( new DocumentLink( "Process:PLP1" ) ).stringValue( "Description" ) );
        assertEquals( "Concept", job( "PLJ1", "Description" ) );
        assertEquals( "Frontend UI", app.getDocument( new DocumentLink( "Process:PLP2" ) ).stringValue( "Description" ) );
    }

    @Test
    void typeIconsTimeAndMilestoneColumnsAndLockedCells() throws Exception {
        // The extra template adds the fields InternalNote and BudgetTime to Job so they can be
        // used as columns.
        app = Launcher.start( "include example/kernel.data\ninclude example/planning.data\ntemplate Job\n  InternalNote STRING\n  BudgetTime DURATION\n" );
        Launcher launcher = new Launcher( app );
        launcher.step( "new de.norvovex.projectPlanning.ProjectPlanView x Project:PL1 EntityTypeColumnImpl,InternalNote,BudgetTime,HasProjectPlannings,MilestoneCategory" );
        launcher.step( "show" );
        // Project, milestone, process and job lines each show their own type icon in the type
        // column.
        assertTrue( view().contains( "caption=project_i1_16.gif at (2,2 1x1)" ) && view().contains( "caption=milestone_i1_16.gif at (2,3 1x1)" )
                && view().contains( "caption=process_i1_16.gif at (2,4 1x1)" ) && view().contains( "caption=job_i1_16.gif at (2,5 1x1)" ), view() );
        assertTrue( view().contains( "InternalNote_3 [field]" ) && view().contains( "HasProjectPlannings" ), view() );
        assertFalse( view().contains( "InternalNote_0 [field]" ) || view().contains( "InternalNote_4 [field]" ) || view().contains( "HasProjectPlannings_5 [field]" ), view() );
        assertFalse( view().contains( "MilestoneCategory_5" ), view() );
        launcher.step( "set BudgetTime_5=12.5" );
        launcher.step( "set MilestoneCategory_1=Release" );
        launcher.step( "press Save" );
        assertEquals( "12.5", job( "PLJ2", "BudgetTime" ) );
        assertEquals( "Release", app.getDocument( new DocumentLink( "Milestone:PLM1" ) ).stringValue( "MilestoneCategory" ) );
    }
}

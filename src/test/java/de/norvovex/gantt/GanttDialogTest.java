/*
 * Opens the Gantt dialog of one example project through a scripted launcher and drives its
 * buttons. The tests check the dialog document's fields, the dialog's text rendering, the saved
 * job and the transcript. A click is simulated by setting a button position in pixels and pressing
 * the image map. dialog always means the last shown view, which is the Gantt dialog until a click
 * opens another document.
 */
package de.norvovex.gantt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.host.Launcher;

import org.junit.jupiter.api.Test;

/**
 * The Gantt dialog of project PL1 (1 April to 30 April; lines 0 project, 1 milestone, 2 process
 * Concept, 3 PLJ1, 4 process of PLJ2 and PLJ3, 5 PLJ2, 6 PLJ3), 800 pixels wide after a caption
 * column of 200 pixels, lines of 20 pixels under a header of 20.
 */
class GanttDialogTest {

    private Application app;

    /**
     * Every test that starts here gets a fresh application, so a date saved in one test never
     * reaches another.
     */
    private Launcher start() throws Exception {
        app = Launcher.start( "include example/kernel.data\ninclude example/planning.data\n" );
        Launcher launcher = new Launcher( app );
        launcher.step( "new de.norvovex.gantt.dialog.impl.StandardGanttDialog x Project:PL1" );
        launcher.step( "show" );
        return launcher;
    }

    private View dialog() {
        return app.getShownViews().get( app.getShownViews().size() - 1 );
    }

    /**
     * Reads a setting such as Width, Start or End as text from the dialog's document.
     */
    private String field( String name ) {
        return dialog().getDocument().getValue( name ).stringValue();
    }

    @Test
    void zoomScalesWidthAndLineHeight() throws Exception {
        Launcher launcher = start();
        // wider scales 800 by 1.5 to 1200, and narrower brings it back, so the two steps undo each
        // other.
        launcher.step( "press wider" );
        assertEquals( "1200", field( "Width" ) );
        launcher.step( "press narrower" );
        assertEquals( "800", field( "Width" ) );
        launcher.step( "press larger" );
        // larger and smaller cancel out, which leaves the line height at 20.
        launcher.step( "press smaller" );
        assertEquals( "20", field( "LineHeight" ) );
        assertTrue( dialog().toText().contains( "800 x 20 pixels a line" ), dialog().toText() );
    }

    @Test
    void rangeMovesByATenthAndKeepsStartBeforeEnd() throws Exception {
        Launcher launcher = start();
        // The range from 1 April to 1 May spans 30 days, and a tenth of it is 3 days, so startLeft
        // moves Start to 29 March.
        launcher.step( "press startLeft" );
        assertEquals( "2026-03-29 00:00", field( "Start" ) );
        // The range now spans 33 days, and a tenth is 3.3 days, or 3 days 7:12. So endLeft moves
        // End from 1 May 00:00 to 27 April 16:48.
        launcher.step( "press endLeft" );
        assertEquals( "2026-04-27 16:48", field( "End" ) );
        launcher.step( "set Start=2026-04-27 12:00" );
        // Start is 12:00 and End is 16:48 on the same day; after startRight, Start is exactly one
        // day before End.
        launcher.step( "press startRight" );
        assertEquals( "2026-04-26 16:48", field( "Start" ) );
        // start and end reset both ends to the project's range.
        launcher.step( "press start" );
        launcher.step( "press end" );
        assertEquals( "2026-04-01 00:00", field( "Start" ) );
        assertEquals( "2026-05-01 00:00", field( "End" ) );
    }

    @Test
    void aClickMovesTheNearerPlanningDateAndSaveStoresIt() throws Exception {
        Launcher launcher = start();
        // line 5 (PLJ2, 8 to 24 April), 50 of 800 pixels into the month: 2 April
        launcher.step( "call com.infodesire.v20.application.WebBasedApplication.setButtonPosition 250 125" );
        launcher.step( "press imageMap" );
        // 2 April lies nearer the begin date of 8 April than the end date of 24 April, so the
        // begin moves and the end stays.
        assertTrue( dialog().toText().contains( "Job PLJ2                 2026-04-02 2026-04-24" ), dialog().toText() );
        // Saving writes the moved date into the job and closes the dialog.
        launcher.step( "press save" );
        assertEquals( "2026-04-02", app.getDocument( new DocumentLink( "Job:PLJ2" ) ).getValue( "BeginDatePlanning" ).stringValue() );
        assertTrue( dialog().isClosed() );
        // The transcript's log holds the save of the job.
        launcher.step( "press showLog" );
        assertTrue( String.join( "\n", app.getTranscript() ).contains( "log: INFO: Saved Job PLJ2" ), String.join( "\n", app.getTranscript() ) );
    }

    @Test
    void cancelClosesWithoutSaving() throws Exception {
        Launcher launcher = start();
        launcher.step( "call com.infodesire.v20.application.WebBasedApplication.setButtonPosition 250 125" );
        launcher.step( "press imageMap" );
        // Cancel closes the dialog, and the job keeps its planned begin of 8 April.
        launcher.step( "press cancel" );
        assertTrue( dialog().isClosed() );
        assertEquals( "2026-04-08", app.getDocument( new DocumentLink( "Job:PLJ2" ) ).getValue( "BeginDatePlanning" ).stringValue() );
    }

    @Test
    void aClickOnACaptionOpensTheDocumentAndMilestonesShowTheirDateAsStartAndEnd() throws Exception {
        Launcher launcher = start();
        // The milestone's single date appears as both its start and its end.
        assertTrue( dialog().toText().contains( "Milestone PLM1           2026-04-15 2026-04-15" ), dialog().toText() );
        launcher.step( "call com.infodesire.v20.application.WebBasedApplication.setButtonPosition 50 45" );
        launcher.step( "press imageMap" );
        assertEquals( "Milestone", dialog().getDocument().getType() );
    }

    @Test
    void trackedTimeIsDrawnBesideThePlannedBar() throws Exception {
        // A TimeBit of 4 hours on PLJ1 on 14 April is added, which is after PLJ1's planned end of
        // 10 April.
        app = Launcher.start( "include example/kernel.data\ninclude example/planning.data\n"
                + "doc TimeBit\n  Job = Job:PLJ1\n  Employee = Employee:E2\n  Date = 2026-04-14 00:00\n  Time = 4\n" );
        Launcher launcher = new Launcher( app );
        launcher.step( "new de.norvovex.gantt.dialog.impl.StandardGanttDialog x Project:PL1" );
        launcher.step( "show" );
        // PLJ1's text row carries '-' marks from the tracked time after its '=' bar. PLJ2 has no
        // tracked time and shows only '=' between dots.
        assertTrue( dialog().toText().contains( "Job PLJ1                 2026-04-01 2026-04-10 ==============...--....." ), dialog().toText() );
        assertTrue( dialog().toText().contains( "Job PLJ2                 2026-04-08 2026-04-24 .........=======================........" ), dialog().toText() );
    }
}

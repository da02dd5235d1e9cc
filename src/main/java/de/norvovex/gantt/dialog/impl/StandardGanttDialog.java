/*
 * The constructor flattens the project into a list of entities, gives it to a
 * StandardGanttDialogModel bound to this view's document, builds a StandardGanttImage and a
 * StandardGanttDialogController on that model, lays out fields and buttons, and draws the first
 * picture. Every button and the chart send "actionEvent:" plus a command to the controller.
 */
package de.norvovex.gantt.dialog.impl;

import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.util.BaseIOException;

import de.norvovex.gantt.dialog.GanttDialog;
import de.norvovex.gantt.dialog.GanttImage;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.document.ProjectDocument;

/**
 * The Gantt dialog of a project: the project, its milestones, processes and jobs as bars over the
 * shown period, the period (Start, End) and the size as fields, the buttons of the controller,
 * and the chart, which a click sends to the controller as imageMap.
 */
public class StandardGanttDialog extends View implements GanttDialog {

    /**
     * Pairs of button label and command; a button sends "actionEvent:" plus the second entry.
     */
    private static final String[][] BUTTONS = {
        { "Wider", "wider" }, { "Narrower", "narrower" }, { "Larger", "larger" }, { "Smaller", "smaller" },
        { "<< Start", "startLeft" }, { "Start >>", "startRight" }, { "<< End", "endLeft" }, { "End >>", "endRight" },
        { "First start", "start" }, { "Last end", "end" }, { "Save", "save" }, { "Cancel", "cancel" }, { "Log", "showLog" } };

    private StandardGanttDialogModel model;
    private StandardGanttImage image;
    private ButtonComponent chart;

    public StandardGanttDialog( WebBasedApplication application, Document project ) throws BaseIOException {
        super( application );
        FlatListConfiguration lines = new FlatListConfiguration();
        // Sorted by depth and taking in milestones, processes and jobs.
        lines.setSortDepth( true );
        lines.addMilestones();
        lines.addProcesses();
        lines.addJobs();
        // The model writes Start, End, Width and LineHeight into this view's document, which the
        // fields below show.
        model = new StandardGanttDialogModel( application, getDocument(), new ProjectDocument( project ).flatten( lines ) );
        image = new StandardGanttImage( model );
        setActionListener( new StandardGanttDialogController( application, model, this ) );

        setCaption( "Gantt " + project.getDisplayName() );
        addField( new Geometry( 1, 1, 1, 1 ), "Start" );
        addField( new Geometry( 1, 1, 2, 1 ), "End" );
        addField( new Geometry( 1, 1, 3, 1 ), "Width" );
        addField( new Geometry( 1, 1, 4, 1 ), "LineHeight" );
        for ( int b = 0; b < BUTTONS.length; b++ ) {
            addButton( new Geometry( 1, 1, b + 1, 2 ), BUTTONS[ b ][ 0 ], null, null, "actionEvent:" + BUTTONS[ b ][ 1 ] );
        }
        // Kept as ButtonComponent so that updateImage can put the picture into its caption.
        chart = (ButtonComponent) addButton( new Geometry( BUTTONS.length, 1, 1, 3 ), "", null, null, "actionEvent:imageMap" );

        // Order matters: the rows are loaded, then drawn, and only then shown; updateImage also
        // needs chart, which is assigned just above.
        image.reload();
        image.drawGantt();
        updateImage();
    }

    @Override
    public GanttImage getGanttImage() {
        return image;
    }

    @Override
    public void updateImage() throws BaseIOException {
        chart.setCaption( image.getPicture() );
    }

    @Override
    public void showLog() {
        showLog( model.getLog(), true );
    }

}

package de.norvovex.gantt.dialog.impl;

import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.chart.ChartInteraction;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.BaseIOException;
import com.infodesire.v20.util.DateTime;

import de.norvovex.gantt.GanttRow;
import de.norvovex.gantt.dialog.GanttDialog;
import de.norvovex.gantt.dialog.GanttDialogController;
import de.norvovex.gantt.dialog.GanttDialogModel;
import de.norvovex.gantt.row.EntityBasedGanttRow;
import de.norvovex.gantt.row.ProcessGanttRow;
import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.Milestone;
import de.norvovex.pmkernel.Project;
import de.norvovex.pmkernel.document.MilestoneDocument;
import de.norvovex.pmkernel.document.ProjectDocument;

import java.awt.event.ActionEvent;
import java.util.Date;

/**
 * Standard Ganttdialog Controller, der alle
 * notwendigen Aktionen implementiert.
 */
public class StandardGanttDialogController extends ActionListenerHelper
        implements GanttDialogController {

    private static final long serialVersionUID = 1L;
    /**
     * Milliseconds per day, 86,400,000. The product is computed in int and still fits below
     * Integer.MAX_VALUE. Days are fixed 24-hour spans, so daylight-saving shifts are not taken
     * into account.
     */
    private final static long ONE_DAY = 1000 * 60 * 60 * 24;

    protected GanttDialogModel model;
    protected GanttDialog dialog;
    protected WebBasedApplication application;


    /**
      * Erstellt einen neuen Controller.
      * @param application Der Bezug auf die Anwendung.
      * @param model Das Model.
      * @param dialog Der View.
      */
    public StandardGanttDialogController( WebBasedApplication application, GanttDialogModel model, GanttDialog dialog ) {
          this.application = application;
          this.model = model;
          this.dialog = dialog;
    }


    @Override
    public void actionPerformed( ActionEvent actionEvent ) throws Exception {
          // The view's current input is copied into the model before the action runs, so the
          // handler works on what the user last entered.
          commit();
          handle( actionEvent );
    }


    /**
      * Ändert die Breite des Ganttcharts.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void wider( ActionEvent actionEvent, View source ) throws BsmException {
         // Scales the width by the enlarge factor and truncates to int, for example 800 * 1.5 =
         // 1200.
         model.setWidth( (int) ( model.getWidth() * model.getEnlarge() ) );
         commit();
    }

    
    /**
      * Ändert die Breite des Ganttcharts.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void narrower( ActionEvent actionEvent, View source ) throws BsmException {
         // The 1.0 forces floating-point division. Truncation makes this no exact inverse of
         // wider: 800 / 1.5 = 533, and 533 * 1.5 = 799.
         model.setWidth( (int) ( model.getWidth() * 1.0 / model.getEnlarge() ) );
         commit();
    }

    
    /**
      * Ändert die Zeilenhöhe des Ganttcharts.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void larger( ActionEvent actionEvent, View source ) throws BsmException {
         model.setLineHeight( (int) ( model.getLineHeight() * model.getEnlarge() ) );
         commit();
    }

    
    /**
      * Bestätigt den Dialog; tut nichts.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void confirm( ActionEvent actionEvent, View source ) throws BsmException {
    }

    
    /**
      * Ändert die Zeilenhöhe des Ganttcharts.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void smaller( ActionEvent actionEvent, View source ) throws BsmException {
         // Truncates like narrower: 12 / 1.5 = 8, but 1 / 1.5 gives 0, and a height of 0 stays 0
         // when enlarged again.
         model.setLineHeight( (int) ( model.getLineHeight() * 1.0 / model.getEnlarge() ) );
         commit();
    }

    
    /**
      * Verschiebt den Anfang nach hinten.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void startLeft( ActionEvent actionEvent, View source ) throws BsmException {
        // 10% der Zeit nach hinten
        long diff = ( model.getEnd().getTime() - model.getStart().getTime() ) / 10;
        // The step is a tenth of the shown span, but at least one day. A 30-day span moves 3 days;
        // a 5-day span moves one day instead of 12 hours.
        long time = model.getStart().getTime() - ( diff < ONE_DAY ? ONE_DAY : diff );
        // set keeps the start strictly before the end.
        this.set( new DateTime( time ).getTime(), model.getEnd() );

        // Model und Image updaten und dann neu anzeigen
        commit();
    }


    /**
      * Übernimmt die Viewdaten ins Model und zeigt das Bild neu an.
      */
    protected void commit() throws BaseIOException {
        // Every action ends here. The model takes the view data first, then the image is reloaded,
        // drawn and shown again, so the picture matches the model.
        model.commitViewData();
        dialog.getGanttImage().reload();
        dialog.getGanttImage().drawGantt();
        dialog.updateImage();
        dialog.redisplay();
    }

    
    /**
      * Verschiebt den Anfang nach vorne.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void startRight( ActionEvent actionEvent, View source ) throws BsmException {
        // 10% der Zeit nach vorne
        long diff = ( model.getEnd().getTime() - model.getStart().getTime() ) / 10;
        // Moving the start right can reach or pass the end; set then places the start one day
        // before the end.
        long time = model.getStart().getTime() + ( diff < ONE_DAY ? ONE_DAY : diff );
        this.set( new DateTime( time ).getTime(), model.getEnd() );

        // Model und Image updaten und dann neu anzeigen
        commit();
    }

    
    /**
      * Verschiebt das Ende nach hinten.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void endLeft( ActionEvent actionEvent, View source ) throws BsmException {

        // 10% der Zeit nach hinten
        long diff = ( model.getEnd().getTime() - model.getStart().getTime() ) / 10;
        // Moving the end left can reach or pass the start; set then moves the start to one day
        // before this new end, so the end is kept.
        long time = model.getEnd().getTime() - ( diff < ONE_DAY ? ONE_DAY : diff );
        this.set( model.getStart(), new DateTime( time ).getTime() );

        // Model und Image updaten und dann neu anzeigen
        commit();
    }

    
    /**
      * Verschiebt das Ende nach vorne.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void endRight( ActionEvent actionEvent, View source ) throws BsmException {
        
        // 10% der Zeit nach vorne
        long diff = ( model.getEnd().getTime() - model.getStart().getTime() ) / 10;
        long time = model.getEnd().getTime() + ( diff < ONE_DAY ? ONE_DAY : diff );
        this.set( model.getStart(), new DateTime( time ).getTime() );

        // Model und Image updaten und dann neu anzeigen
        commit();
    }

    
    /**
      * Setzt den Startzeitpunkt auf den früheste Datum.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void start( ActionEvent actionEvent, View source ) throws BsmException {

        // Sets the model directly without set, so nothing here keeps the start before the end.
        model.setStart( model.getMinStart() );

        // Model und Image updaten und dann neu anzeigen
        commit();
    }


    /**
      * Setzt den Endzeitpunkt auf den späte Datum.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void end( ActionEvent actionEvent, View source ) throws BsmException {

        // Also bypasses set, so the order of start and end is not checked here.
        model.setEnd( model.getMaxEnd() );

        // Model und Image updaten und dann neu anzeigen
        commit();
    }


    /**
      * Reagiert auf einen Klick in die Imagemap: zeigt das Dokument an
      * oder verschiebt das angeklickte Datum.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void imageMap( ActionEvent actionEvent, View source ) throws BsmException {
        // Imagemap wurde angeklickt

        // Base Data Item anzeigen
        Object object = dialog.getGanttImage().getImageMap().get( application.getButtonX(), application.getButtonY() );
        // The image map gives the object under the click. A row opens its document, and a
        // ChartInteraction moves a date. For null or any other object nothing happens, since
        // instanceof is false.
        if ( object instanceof EntityBasedGanttRow ) {
            Entity entity = ( (EntityBasedGanttRow) object ).getEntity();

            if ( entity instanceof de.norvovex.pmkernel.Process ) {
                // A process is shown through the Process link of its document, not through the
                // document itself.
                application.show( ( (de.norvovex.pmkernel.Process) entity ).getDocument().followLink( "Process" ) );
            } else if ( entity instanceof ProjectDocument ) {
                application.show( ( (ProjectDocument) entity ).getDocument() );
            } else if ( entity instanceof Job ) {
                application.show( ( (Job) entity ).getDocument() );
            } else if ( entity instanceof MilestoneDocument ) {
                application.show( ( (MilestoneDocument) entity ).getDocument() );
            }

        } else if ( object instanceof ChartInteraction ) {
            ChartInteraction handle = (ChartInteraction) object;
            // The handle carries the clicked line and the date that belongs to the click.
            GanttRow ganttRow = dialog.getGanttImage().getGanttChart().getRow( handle.getLine() );
            Date date         = handle.getDate();
            
            if ( ganttRow instanceof EntityBasedGanttRow ) {
                Entity entity = ( (EntityBasedGanttRow) ganttRow ).getEntity();
                
                // Dispatch is by entity type. Each cast relies on that type matching the entity's
                // class.
                if ( entity.getEntityType() == EntityType.PROCESS ) {
                    de.norvovex.pmkernel.Process process = (de.norvovex.pmkernel.Process) entity;
                    // Wählt ob wir den Start oder das Ende verändern
                    long diffStart = Math.abs( date.getTime() - process.getBeginDatePlanning().getTime() );
                    long diffEnd   = Math.abs( date.getTime() - process.getEndDatePlanning().getTime() );
                    
                    // The boundary nearer to the click moves, and a tie moves the begin. With
                    // begin on the 1st and end on the 10th, a click on the 5th is 4 days from
                    // begin and 5 from end, so the begin moves.
                    if ( diffStart <= diffEnd ) {
                        process.setBeginDatePlanning( date );
                    } else {
                        process.setEndDatePlanning( date );
                    }
                } else if ( entity.getEntityType() == EntityType.JOB ) {
                    Job job = (Job) entity;
                    // Wählt ob wir den Start oder das Ende verändern
                    long diffStart = Math.abs( date.getTime() - job.getBeginDatePlanning().getTime() );
                    long diffEnd   = Math.abs( date.getTime() - job.getEndDatePlanning().getTime() );
                    
                    if ( diffStart <= diffEnd ) {
                        job.setBeginDatePlanning( date );
                    } else {
                        job.setEndDatePlanning( date );
                    }
                } else if ( entity.getEntityType() == EntityType.PROJECT ) {
                    Project project = (Project) entity;
                    // Wählt ob wir den Start oder das Ende verändern
                    long diffStart = Math.abs( date.getTime() - project.getProjectBeginDatePlanning().getTime() );
                    long diffEnd   = Math.abs( date.getTime() - project.getProjectEndDatePlanning().getTime() );
                    
                    if ( diffStart <= diffEnd ) {
                        project.setProjectBeginDatePlanning( date );
                    } else {
                        project.setProjectEndDatePlanning( date );
                    }
                } else if ( entity.getEntityType() == EntityType.MILESTONE ) {
                    Milestone milestone = (Milestone) entity;
                    // A milestone has a single date, so it always takes the clicked date.
                    milestone.setDate( date );
                }
            
                // The row is marked as changed even when the entity type matched none of the
                // branches above.
                model.markChanged( ganttRow );
                if ( entity.getEntityType() == EntityType.JOB ) {
                    // A changed job also marks the row of its process, built here as a new row
                    // object.
                    model.markChanged( new ProcessGanttRow( application, ( (Job) entity ).getProcess() ) );
                }
                // The image is redrawn only after an entity-based row was handled. Other clicks
                // leave it as it is.
                commit();
            }
        }
    }


    /**
      * Setzt Start und Ende
      * @param start Start
      * @param end Ende
      */
    private void set( Date start, Date end ) {
        // Equal dates count as invalid. The end stays fixed and the start moves to one day before
        // it, so moving either bound past the other gives a one-day span that ends at the given
        // end.
        if ( ! start.before( end ) ) {
            start = new DateTime( end.getTime() - ONE_DAY ).getTime();
        }

        // Checked again because the start may have been moved above.
        if ( ! end.after( start ) ) {
            end = new DateTime( start.getTime() + ONE_DAY ).getTime();
        }

        model.setStart( start );
        model.setEnd( end );
    }


    /**
      * Bricht den Dialog ab.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void cancel( ActionEvent actionEvent, View source ) throws BsmException {
        // Closes without saving the model.
        dialog.close();
    }


    /**
      * Speichert und schließt den Dialog.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void save( ActionEvent actionEvent, View source ) throws BsmException {

        // Saves before closing. If save throws, the dialog stays open.
        model.save();
        dialog.close();
    }


    /**
      * Zeigt den Log.
      * @param actionEvent Das Event.
      * @throws BsmException
      */
    public void showLog( ActionEvent actionEvent, View source ) throws BsmException {

        dialog.showLog();
    }


}

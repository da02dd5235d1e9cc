/*
 * Rebuilds the whole table in the view on each setup call, with one document field per row for the
 * time to completion. The Save command copies those fields back into the model row by row, lets
 * the model store them, and calls setup again to show fresh figures. Fields are matched to rows by
 * index, so the model must keep the same rows and order between setup and Save.
 */
package de.norvovex.tracking.progress.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.tracking.progress.ProgressTrackerConfig;
import de.norvovex.tracking.progress.ProgressTrackerModel;
import de.norvovex.tracking.progress.ProgressTrackerView;

import java.awt.event.ActionEvent;

/**
 * The progress tracker as a table in a host view: per row the caption, the estimated and the
 * tracked hours, the time to completion (field TimeToCompletion_&lt;row&gt;, editable for open
 * jobs) and the progress in percent, the last two when the configuration shows them. The button
 * "Save" writes the times to completion and shows the table again.
 */
public class ProgressTrackerViewImpl implements ProgressTrackerView, ExtendedActionListener {

  private ProgressTrackerModel model;
  private View view;
  private ProgressTrackerConfig config;
  private VisualConfig visualConfig;


  public ProgressTrackerViewImpl(
    ProgressTrackerModel model,
    View view,
    ProgressTrackerConfig config,
    VisualConfig visualConfig ) {
    this.model = model;
    this.view = view;
    this.config = config;
    this.visualConfig = visualConfig;
  }


  public View getView() {
    return view;
  }


  /**
   * Rounds to two decimals for display. For example, 1.236 becomes 123.6, rounds to 124 and shows
   * as "1.24", while 1.5 shows as "1.5".
   */
  private static String hours( double hours ) {
    return String.valueOf( Math.round( hours * 100 ) / 100.0 );
  }


  public void setup() {

    Application application = view.getApplication();
    // Clearing first lets setup run more than once, which actionPerformed does after every save.
    view.clear();
    view.setName( "ProgressTracker" );
    view.setCaption( application.getCaption( "Intro", "ProgressTracker" ) );
    // Registers this object so the Save button's command reaches actionPerformed.
    view.setActionListener( this );
    Document document = view.getDocument();

    boolean showTimeToCompletion = config.getShowTimeToCompletionInProgressTracker();
    boolean showProgress = config.getShowProgressInProgressTracker();

    // x counts columns, so a hidden column leaves no gap. The headers take grid row 0, and model
    // row r takes grid row r + 1.
    int x = 0;
    view.addLabel( new Geometry( 1, 1, x++, 0 ), application.getCaption( "Document", "Name" ) );
    view.addLabel( new Geometry( 1, 1, x++, 0 ), application.getCaption( "Document", "EstimatedTime" ) );
    view.addLabel( new Geometry( 1, 1, x++, 0 ), application.getCaption( "Document", "ActualTime" ) );
    if( showTimeToCompletion )
      view.addLabel( new Geometry( 1, 1, x++, 0 ), application.getCaption( "Document", "TimeToCompletion" ) );
    if( showProgress )
      view.addLabel( new Geometry( 1, 1, x++, 0 ), application.getCaption( "Document", "Progress" ) );

    for( int row = 0; row < model.getRowCount(); row++ ) {
      x = 0;
      int y = row + 1;
      view.addLabel( new Geometry( 1, 1, x++, y ), model.getCaption( row ) );
      view.addLabel( new Geometry( 1, 1, x++, y ), hours( model.getEstimatedTime( row ) ) );
      view.addLabel( new Geometry( 1, 1, x++, y ), hours( model.getTrackedTime( row ) ) );
      if( showTimeToCompletion ) {
        Double rest = model.getTimeToCompletion( row );
        String field = "TimeToCompletion_" + row;
        try {
          Value value = rest == null ? new Value( (byte) 2 ) : new Value( rest.doubleValue() );
          // After a save, setup runs again on the same document, so a field that is already there
          // is overwritten instead of added a second time.
          if( document.has( field ) )
            document.setValue( field, value );
          else
            document.addValue( field, value, false );
          // Rows that cannot be edited still show their value, but in a disabled field.
          document.setProperty( field, "Enabled", model.isEditable( row ) );
        }
        catch( Exception ex ) {
          // A failing field update is logged, and the field is still placed in the view.
          application.log( ex );
        }
        view.addField( new Geometry( 1, 1, x++, y ), field );
      }
      if( showProgress ) {
        Double progress = model.getProgress( row );
        // Progress shows rounded to a whole percent, or "-" when the model returns null.
        view.addLabel( new Geometry( 1, 1, x++, y ), progress == null ? "-" : Math.round( progress.doubleValue() ) + "%" );
      }
    }

    // The Save button sits below the last row and appears only together with the time to
    // completion column.
    if( showTimeToCompletion )
      view.addButton( new Geometry( 1, 1, 0, model.getRowCount() + 1 ),
        application.getCaption( "Application", "Save" ), null, null, "actionEvent:Save" );
    view.redisplay();
  }


  public void actionPerformed( ActionEvent e ) throws Exception {

    if( ! e.getActionCommand().equals( "Save" ) )
      return;
    Document document = view.getDocument();
    for( int row = 0; row < model.getRowCount(); row++ ) {
      String field = "TimeToCompletion_" + row;
      // Only editable rows are read back. An empty field becomes null, and the model drops values
      // that did not change.
      if( model.isEditable( row ) && document.has( field ) ) {
        Value value = document.getValue( field );
        model.setTimeToCompletion( row, value == null || value.isNull() ? null : Double.valueOf( value.doubleValue() ) );
      }
    }
    model.save();
    view.showInfo( new LocalizedString( "Application", "Saved" ) );
    setup();
  }

}

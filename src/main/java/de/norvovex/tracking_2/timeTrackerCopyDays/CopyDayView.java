/*
 * Builds a form from a TimeTrackerBasedModel with one tick box row per entry, and on Copy hands
 * the ticked indices and the day range to the model's copyTo. The field Entry_i and the model's
 * entry i share the index i, because the form and the copy both read the same model list in the
 * same order. After copying, the form shows any messages, asks the parent time tracker view to
 * refresh its day list and then closes itself.
 */
package de.norvovex.tracking_2.timeTrackerCopyDays;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.DependentTimePeriod;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies entries of one day to other days. It lists the day's time entries with a tick box each
 * (Entry_&lt;n&gt;, all ticked), the first and last target day (From, To; both the next day at
 * first), and the buttons "Copy" and "Cancel".
 */
public class CopyDayView extends View implements ExtendedActionListener {

  private TimeTrackerBasedModel model;


  public CopyDayView( Application application, TimeTrackerBasedModel model ) {
    super( application );
    this.model = model;
    setName( "CopyDayView" );
    setCaption( new LocalizedString( "TimeTracker", "Copy day $0",
      new Value( model.getDay(), (byte) 4 ).toString() ).toString( application ) );
    setActionListener( this );
    install();
  }


  private void install() {

    Document document = getDocument();
    // From and To both start as the day after the source day, so a plain Copy copies to exactly
    // that next day.
    DateTime next = new DateTime( model.getDay() );
    next.add( java.util.Calendar.DAY_OF_MONTH, 1 );
    try {
      document.addValue( "From", new Value( next, (byte) 4 ), false );
      document.addValue( "To", new Value( next, (byte) 4 ), false );
      for( int i = 0; i < model.getTimeEntriesCount(); i++ )
        document.addValue( "Entry_" + i, new Value( true ), false );
    }
    catch( Exception ex ) {
      // A failure while adding values is only logged, and the layout below is still built.
      application.log( ex );
    }

    // Rows: one per entry (tick box, then the entry's text), then From, then To, then the two
    // buttons.
    int row = 0;
    for( int i = 0; i < model.getTimeEntriesCount(); i++ ) {
      DependentTimePeriod entry = model.getTimeEntry( i );
      addField( new Geometry( 1, 1, 0, row ), "Entry_" + i );
      addLabel( new Geometry( 1, 1, 1, row ), entry.toString() );
      row++;
    }
    addLabel( new Geometry( 1, 1, 0, row ), application.getCaption( "TimeTracker", "From" ) );
    addField( new Geometry( 1, 1, 1, row ), "From" );
    row++;
    addLabel( new Geometry( 1, 1, 0, row ), application.getCaption( "TimeTracker", "To" ) );
    addField( new Geometry( 1, 1, 1, row ), "To" );
    row++;
    addButton( new Geometry( 1, 1, 0, row ), application.getCaption( "TimeTracker", "Copy" ), null, null, "actionEvent:Copy" );
    addButton( new Geometry( 1, 1, 1, row ), application.getCaption( "Application", "Cancel" ), null, null, "actionEvent:Cancel" );
  }


  /**
   * Copy: copies the ticked entries to the days From to To and closes; without a ticked entry or
   * a day an error is shown. Cancel closes.
   */
  public void actionPerformed( ActionEvent e ) throws Exception {

    String command = e.getActionCommand();
    // Cancel closes without copying; any command other than Copy and Cancel is ignored.
    if( command.equals( "Cancel" ) ) {
      application.close( this );
      return;
    }
    if( ! command.equals( "Copy" ) )
      return;

    Document document = getDocument();
    List<Integer> chosen = new ArrayList<Integer>();
    for( int i = 0; i < model.getTimeEntriesCount(); i++ ) {
      if( document.booleanValue( "Entry_" + i ) )
        chosen.add( Integer.valueOf( i ) );
    }
    DateTime from = document.dateTimeValue( "From" );
    DateTime to = document.dateTimeValue( "To" );
    // Without a ticked entry or a From day nothing is copied, and the form stays open.
    if( chosen.isEmpty() || from == null ) {
      showError( new LocalizedString( "TimeTracker", "Please select entries and days" ) );
      return;
    }
    // A missing To, or a To before From, is replaced by From, so only one day is copied; for
    // example, From the 5th and To the 3rd copies to the 5th only.
    if( to == null || to.compare( from ) == -1 )
      to = from;

    MemoryLog log = model.copyTo( from, to, chosen );
    if( log != null )
      showLog( log, false, true );

    // If there is a parent time tracker view, it gets the day list event so that it shows the
    // copied entries; copyTo has already reloaded the model's base.
    View parent = model.getBase().getTimeTrackerView();
    if( parent != null )
      application.performViewAction( parent, "actionEvent:SubEvent_DayListView" );
    application.close( this );
  }

}

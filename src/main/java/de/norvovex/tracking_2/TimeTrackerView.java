/*
 * Assembles the time tracker screen from a navigation part and a day list part, plus Save and
 * Reload buttons and an optional per-occupation hour chart. Every incoming command is routed to
 * exactly one handler: Save, Reload, sub-part events, the fixed list of navigation commands, or
 * else the day list. After each action the list is usually rebuilt from the shared
 * TimeTrackerBase, its messages are shown, and install() lays out the whole screen again. Scripted
 * presses and field settings are forwarded to whichever part owns the button, question or field.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.log.MemoryLog;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The time tracker screen: the day navigation and filters (TimeTrackerUtilView) above the list of
 * days (DayListView), with buttons to save and to reload. With the occupation chart it also shows
 * the hours of the current day per occupation.
 * <p>
 * Commands of the two parts that reach this view (for example from a menu) are handed on to the
 * part they belong to; the parts report back with the commands SubEvent_DayListView,
 * SubEvent_DaySelectionView and SubEvent_TimeTrackerUtilView, on which the list is rebuilt and
 * the time tracker's messages are shown.
 */
public class TimeTrackerView extends View
  implements ExtendedActionListener, TimeTrackerViewAdapter, TimeTrackerConstants {

  /**
   * Matched exactly; any command not listed here and not Save, Reload or SubEvent_ falls through
   * to the day list.
   */
  private static final List<String> UTIL_COMMANDS = Arrays.asList(
    "Apply", "DateChange", "Now", "Previous", "Next", "PreviousWeek", "NextWeek",
    "ToggleFilter", "GetSubProjects", "SetProject", "SetCustomer", "OnConfirm_Customer",
    "OnConfirm_Project", "ConfirmMostRecent" );

  private TimeTrackerBase base;
  private boolean occupationChart;
  private TimeTrackerUtilView utilView;
  private DayListView dayListView;


  public TimeTrackerView( TimeTrackerBase base, boolean occupationChart ) {
    super( base.getApplication() );
    this.base = base;
    this.occupationChart = occupationChart;
    // The base knows this view before the two parts are created with it.
    base.setTimeTrackerView( this );
    setName( "TimeTrackerView" );
    setCaption( application.getCaption( "Intro", "TimeTracker" ) + ": " + base.getEmployee().getDisplayName() );
    utilView = new TimeTrackerUtilView( base, true, true );
    dayListView = new DayListView( base );
    setActionListener( this );
    // Runs last, because the layout places the parts created just above.
    install();
  }


  public TimeTrackerBase getBase() {
    return base;
  }


  public DayListView getDayListView() {
    return dayListView;
  }


  public TimeTrackerUtilView getUtilView() {
    return utilView;
  }


  protected void install() {
    // Every call starts from an empty view, so repeated installs after each action rebuild rather
    // than add components.
    clear();
    ParentComponent util = (ParentComponent) createViewComponent( (byte) 4, "TimeTrackerUtilView", 0, 0, 1, 1 );
    util.setSubView( utilView );
    ParentComponent list = (ParentComponent) createViewComponent( (byte) 4, "DayListView", 0, 1, 1, 1 );
    list.setSubView( dayListView );
    addButton( new Geometry( 1, 1, 0, 2 ), application.getCaption( "Application", "Save" ), null, null, "actionEvent:Save" );
    addButton( new Geometry( 1, 1, 1, 2 ), application.getCaption( "Application", "Reload" ), null, null, "actionEvent:Reload" );

    // The current day is read only when at least one day exists; chart rows begin at 3, below the
    // button row 2.
    if( occupationChart && base.dayCount() > 0 ) {
      int row = 3;
      for( Map.Entry<String, Double> entry : occupationHours( base.getDay( base.getCurrentDay() ) ).entrySet() ) {
        addLabel( new Geometry( 1, 1, 0, row ), entry.getKey() );
        // Rounds to two decimals, e.g. 7.456 becomes 746 / 100.0, shown as "7.46h"; 8 shows as
        // "8.0h".
        addLabel( new Geometry( 1, 1, 1, row ), Math.round( entry.getValue().doubleValue() * 100 ) / 100.0 + "h" );
        row++;
      }
    }
  }


  /**
   * Job hours of the day per occupation (by the occupation's display name; "-" without one).
   */
  private Map<String, Double> occupationHours( Day day ) {
    // Insertion order keeps the labels in the order each occupation first appears among the day's
    // entries.
    Map<String, Double> result = new LinkedHashMap<String, Double>();
    for( DependentTimePeriod period : day.getEntries() ) {
      if( period.getType() != TTType.JOB )
        continue;
      // Also used when the link exists but checkDocument returns null.
      String name = "-";
      DocumentLink occupation = period.getOccupation();
      if( occupation != null ) {
        occupation.setAccessControl( false );
        Document document = occupation.checkDocument();
        if( document != null )
          name = document.getDisplayName();
      }
      Double hours = result.get( name );
      // Job periods of the same occupation add up, e.g. 2.5 and 1.0 give 3.5.
      result.put( name, Double.valueOf( ( hours == null ? 0 : hours.doubleValue() ) + period.getHours() ) );
    }
    return result;
  }


  private void showMessages() {
    MemoryLog log = base.getMessages();
    if( log != null )
      showLog( log, false, true );
  }


  public void actionPerformed( ActionEvent e ) throws Exception {

    String command = e.getActionCommand();

    if( command.equals( "Save" ) ) {
      // Typed values are stored before messages are shown and the layout is rebuilt, so the
      // rebuilt screen reflects the saved state.
      DayListView.storeFieldValues( base, dayListView, -1, -1, true );
      showMessages();
      install();
    }
    else if( command.equals( "Reload" ) ) {
      reloadView( true, true );
    }
    else if( command.startsWith( "SubEvent_" ) ) {
      // The list raised this event itself and is left as it is; events from the other parts
      // rebuild it.
      if( ! command.equals( "SubEvent_DayListView" ) )
        dayListView.reinstall();
      showMessages();
      install();
      redisplay();
    }
    else if( UTIL_COMMANDS.contains( command ) ) {
      utilView.send( command );
      afterUtilAction();
    }
    else {
      dayListView.send( command );
      afterListAction();
    }
  }


  /**
   * An action of the list may have changed the entries (come, leave, copy, ...): unless the user
   * has typed something not taken over yet, the list is built again from the time tracker.
   */
  private void afterListAction() {
    // While the list holds changed fields or an open question, it is not rebuilt, so these are
    // kept.
    if( ! dayListView.hasChangedFields() && dayListView.getPendingDialog() == null )
      dayListView.reinstall();
    showMessages();
    install();
  }


  /**
   * The navigation may have moved the days or changed the filters: the list is built again.
   */
  private void afterUtilAction() {
    dayListView.reinstall();
    showMessages();
    install();
    redisplay();
  }


  /**
   * Sets a field of one of the two parts, the one whose document has it.
   */
  @Override
  public void hostSetField( String name, String text ) throws Exception {
    // The list is checked first: a name in both documents goes to the list, and a name in neither
    // goes to the navigation.
    if( dayListView.getDocument().has( name ) )
      dayListView.hostSetField( name, text );
    else
      utilView.hostSetField( name, text );
  }


  /**
   * Presses a button or answers a question of this view or of one of its two parts: an open
   * question of a part is answered first, then the button is looked for here, in the list and in
   * the navigation.
   */
  @Override
  public void hostPress( String nameOrCommand ) throws Exception {
    // With a question of this view open, the press goes straight to the base handling at the end.
    if( getPendingDialog() == null ) {
      if( dayListView.getPendingDialog() != null ) {
        dayListView.hostPress( nameOrCommand );
        return;
      }
      if( utilView.getPendingDialog() != null ) {
        utilView.hostPress( nameOrCommand );
        return;
      }
      // A button of this view wins over a button of a part with the same name or caption.
      if( ! hasButton( this, nameOrCommand ) ) {
        if( hasButton( dayListView, nameOrCommand ) ) {
          dayListView.hostPress( nameOrCommand );
          afterListAction();
          return;
        }
        if( hasButton( utilView, nameOrCommand ) ) {
          utilView.hostPress( nameOrCommand );
          afterUtilAction();
          return;
        }
      }
    }
    // Reached when this view has a question open, owns the button, or neither part has it.
    super.hostPress( nameOrCommand );
  }


  private static boolean hasButton( View view, String nameOrCommand ) {
    for( ViewComponent component : view.getComponents() ) {
      // Only components with an action command count as buttons.
      String command = component.getActionCommand();
      if( command == null )
        continue;
      // Compares the name, the caption, the full command and the command after stripPrefix.
      if( nameOrCommand.equals( component.getName() ) ||
          nameOrCommand.equals( component.getCaption() ) ||
          nameOrCommand.equals( command ) ||
          nameOrCommand.equals( stripPrefix( command ) ) )
        return true;
    }
    return false;
  }


  /**
   * With reloadData false only the screen is rebuilt; with install false only the data is
   * reloaded.
   */
  public void reloadView( boolean reloadData, boolean install ) {
    if( reloadData )
      base.reload( false, true );
    if( install ) {
      // The parts are rebuilt before install(), which places them.
      utilView.install();
      dayListView.reinstall();
      install();
      redisplay();
    }
  }


  public ExtendedActionListener getViewActionListener() {
    return this;
  }


  /**
   * True when entries are changed and not saved, or typed in the list and not taken over.
   */
  @Override
  public boolean hasUnsavedData( boolean force ) {
    // Combines entries changed in the base with values typed in the list but not yet taken over.
    return base.hasUnsavedData() || dayListView.hasChangedFields();
  }

}

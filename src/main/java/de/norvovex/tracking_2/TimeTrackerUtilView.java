/*
 * Builds a one-row toolbar over its own Document: a start-day field with day and week scroll
 * buttons, an optional "most recent" count, and customer, project and sub-project filter fields.
 * Each public handler whose name matches a command set on the components (for example
 * "actionEvent:Previous" and previous) pushes the user's choice into the shared TimeTrackerBase
 * and then calls install. install clears and rebuilds the document and every component from the
 * base and from the two filter links this view remembers. A day change is applied only when the
 * base passes its plausibility check, has no overwrites and the main tracker view's log holds no
 * errors.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.BsmException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.cgi.impl.DateTimeField;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.log.LogMessage;
import com.infodesire.v20.log.gui.LogView;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Project;
import de.norvovex.projectWorkflow.ProjectWorkflowConfig;
import de.norvovex.tracking.access.TTActionKey;
import de.norvovex.tracking_2.overwrite.Overwrites;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

public class TimeTrackerUtilView extends View
  implements ExtendedActionListener {

  /**
   * Set once in the static block, by reflection, so the class also loads against a DateTimeField
   * that lacks hasPrevNextButtons; install reads it to decide whether to register this view as a
   * document action listener.
   */
  private static boolean bsmSupportsPrevNextButtons = false;

  static {
    try {
      // A null parameter-type array looks up a no-argument method; if it is absent an exception is
      // thrown and the flag stays false.
      DateTimeField.class.getMethod( "hasPrevNextButtons", (Class []) null );
      bsmSupportsPrevNextButtons = true;
    }
    catch( Exception ex ) {
      // old bsm
    }
  }

  private ActionListenerHelper actionHelper;
  private TimeTrackerBase base;
  private boolean showFilter;
  /**
   * Starts true and is flipped only by toggleFilter; while false, install adds no filter values
   * and no filter fields, only the toggle button.
   */
  private boolean filterExpanded = true;
  /**
   * Makes createFilterCustomerQuery run only on the first install that uses the customer filter;
   * it is never reset, not even by toggleFilter.
   */
  private boolean hasFilteredCustomers = false;
  /**
   * Limits createFilterProjectQuery to the first expanded install; after that only toggleFilter
   * re-runs it, when it expands the filter again.
   */
  private boolean projectFilterInitialized = false;
  private boolean showDaySelection;
  /**
   * Project chosen at the last setProject or onConfirm_Project; install writes it back into the
   * freshly cleared document, and it stays null until a project is chosen.
   */
  private DocumentLink filterProjectLink;
  /**
   * Sub-project chosen together with filterProjectLink; it is null when no sub-project is selected
   * or when getSubProjects finds that the top project has changed.
   */
  private DocumentLink filterSubProjectLink;


  /**
   * showFilter and showDaySelection are fixed for the life of the view and choose which groups of
   * components install lays out.
   */
  public TimeTrackerUtilView(
    TimeTrackerBase base,
    boolean showFilter,
    boolean showDaySelection
  ) {
    super( base.getApplication() );
    this.base = base;
    this.showFilter = showFilter;
    this.showDaySelection = showDaySelection;
    setRef( new Gui5Ref( "TimeTrackerUtilView" ) );
    actionHelper = new ActionListenerHelper( this );
    install();
    setActionListener( this );
  }


  protected void install() {

    // Every call starts from an empty view and document, so any entry not yet stored in the base
    // or in the link fields is discarded.
    clear();
    Document document = getDocument();
    document.clear();
    document.setType( "TimeTrackerUtilView" );
    setComponentSpacing( 2 );
    try {
      // Begin is filled from the base's start day; OnChange leads to dateChange and OnConfirm
      // leads to apply, and both pass the entered date to changeDay.
      document.addValue( "Begin", new Value(
        base.getStartDay(), (byte) 4 ), false );
      document.setProperty( "Begin", "OnChange",
        Value.create( "actionEvent:DateChange" ) );
      document.setProperty( "Begin", "OnConfirm",
        Value.create( "actionEvent:Apply" ) );
      document.setProperty( "Begin", "AutoCommit", true );
      if( !application.gui4() ) {
        document.setProperty( "Begin", "ViewDetails", new Value( "-2" ) );
      }
      // Registration uses the document type set just above and is repeated on every install.
      if( bsmSupportsPrevNextButtons ) {
        application.registerDocumentActionListener(
          "", "TimeTrackerUtilView", this );
      }
      // A configured count of zero or less shows as 1; for example, -3 puts 1 in the field.
      if( base.getConfig().getMostRecent() <= 0 ) {
        document.addValue( "MostRecent",
          new Value( (byte) 1 ), false );
      }
      else {
        document.addValue( "MostRecent",
          new Value( base.getConfig().getMostRecent() ), false );
      }
      document.setProperty( "MostRecent", "TextColumns", new Value( 5 ) );
      if( filterExpanded ) {
        if( base.useFilterCustomers() ) {
          if( !hasFilteredCustomers ) {
            hasFilteredCustomers = true;
            base.createFilterCustomerQuery();
          }
          document.addValue( "FilterCustomer",
            new Value( (byte) 8 ), false );
          // The field is preset from the customer currently held by the base, because the document
          // was cleared above.
          if( base.getFilterCustomer() != null ) {
            document.setValue( "FilterCustomer",
              new Value( new DocumentLink( base.getFilterCustomer() ) ) );
          }
          document.setProperty( "FilterCustomer", "AllowedDocumentType",
            new Value( "Customer" ) );
          document.setProperty( "FilterCustomer", "Collection",
            new Value( "TimeTracker_FilterCustomers" ) );
          document.setProperty( "FilterCustomer", "FilterCombo", false );
          document.setProperty( "FilterCustomer", "EmptyText",
            Loc.name( "Customer" ).toString( application ) + "..." );
          document.setProperty( "FilterCustomer", "ShowNew",
            new Value( false ) );
          document.setProperty( "FilterCustomer", "ShowCopy",
            new Value( false ) );
          document.setProperty( "FilterCustomer", "ShowPaste",
            new Value( false ) );
          document.setProperty( "FilterCustomer", "ShowGoto",
            new Value( false ) );
          document.setProperty( "FilterCustomer", "ShowRemove",
            new Value( false ) );
          document.setProperty( "FilterCustomer", "OnConfirm",
            new Value( "actionEvent:OnConfirm_Customer" ) );

          // Only while no project has been chosen, a non-empty customer value is written back to
          // the base.
          if( filterProjectLink == null ) {
            if( !document.getValue( "FilterCustomer" ).isNull() ) {
              base.setFilterCustomer(
                document.documentLinkValue( "FilterCustomer" ) );
            }
          }

        }
        document.addValue( "FilterProject",
          new Value( (byte) 8 ), false );
        if( !projectFilterInitialized ) {
          projectFilterInitialized = true;
          base.createFilterProjectQuery();
        }
        // Restores the remembered project choice; without it every rebuild would empty the project
        // field.
        if( filterProjectLink != null ) {
          document.setValue( "FilterProject", filterProjectLink );
        }
        document.setProperty( "FilterProject", "AllowedDocumentType",
          new Value( "Project" ) );
        document.setProperty( "FilterProject", "Collection",
          new Value( "TimeTracker_FilterProjects" ) );
        document.setProperty( "FilterProject", "FilterCombo", false );
        document.setProperty( "FilterProject", "EmptyText",
          Loc.name( "Project" ).toString( application ) + "..." );
        document.setProperty( "FilterProject", "ShowNew",
          new Value( false ) );
        document.setProperty( "FilterProject", "ShowCopy",
          new Value( false ) );
        document.setProperty( "FilterProject", "ShowPaste",
          new Value( false ) );
        document.setProperty( "FilterProject", "ShowGoto",
          new Value( false ) );
        document.setProperty( "FilterProject", "ShowRemove",
          new Value( false ) );
        document.setProperty( "FilterProject", "OnConfirm",
          new Value( "actionEvent:OnConfirm_Project" ) );
        // With hierarchy2, a separate sub-project field is fed by the collection that
        // getSubProjects fills. With only hierarchy1, the project field gets a Hierarchy property
        // instead. When both flags are set, hierarchy2 wins.
        if( base.useFilterProjectHierarchy2() ) {
          document.addValue( "FilterSubProject",
            new Value( (byte) 8 ), false );
          document.setProperty(
            "FilterSubProject", "Collection",
            new Value( "TimeTracker_FilterSubProjects" ) );
          document.setProperty(
            "FilterSubProject", "ShowNew", new Value( false ) );
          document.setProperty(
            "FilterSubProject", "ShowCopy", new Value( false ) );
          document.setProperty(
            "FilterSubProject", "ShowPaste", new Value( false ) );
          document.setProperty(
            "FilterSubProject", "ShowGoto", new Value( false ) );
          document.setProperty(
            "FilterSubProject", "ShowRemove", new Value( false ) );
          if( filterSubProjectLink != null ) {
            document.setValue( "FilterSubProject", filterSubProjectLink );
          }
        }
        else if( base.useFilterProjectHierarchy1() ) {
          document.setProperty(
            "FilterProject", "Hierarchy",
            new Value( base.getFilterProjectHierarchy1() ) );
        }
      }
    }
    catch( DuplicateValueException ex ) {
      // should never happen
    }

    // x is the running column in row 0, and each component takes one column. Incrementing twice
    // (after Begin, after FilterCustomer, before Empty_Space) leaves an empty column between
    // groups.
    int x = 0;
    ViewComponent c = null;

    if( showDaySelection ) {

      // When set, the date field stays permanently expanded as a calendar.
      boolean openCalendarMode = base.getConfig().getExpandCalendar();
      // Called with true as its second argument; together with the config's getScrollWeeks, this
      // decides whether both week buttons appear.
      boolean allowScrollWeeks = application.getAcl().enabledOrNull(
        new TTActionKey( "ScrollWeeks" ),
        true );

      c = createViewComponent(
        (byte) 3, "Begin", x, 0, 1, 1 );
      ( (FieldComponent)c ).setAlwaysExpanded( openCalendarMode );
      ( (FieldComponent)c ).setForceGui3( openCalendarMode );
      install( c );
      x++;
      x++;

      // The "Now" button is only offered outside gui4.
      if( !application.gui4() ) {
        c = createViewComponent( (byte) 2, "Button_Now", x,
          0, 1, 1 );
        ((LabelComponent)c).setImage( "calendar_today_b1_lightgray_16.gif" );
        ((ButtonComponent)c).setOnAction( "actionEvent:Now" );
        ((LabelComponent)c).setToolTip( application.getCaption(
          "ToolTip", "Set Current Day") );
        install( c );
        x++;
      }

      // Gives the order PreviousWeek, Previous, Next, NextWeek, with the week buttons appearing or
      // disappearing as a pair.
      if( (base.getConfig().getScrollWeeks()) && allowScrollWeeks ) {
        c = createViewComponent( (byte) 2,
          "Button_PreviousWeek", x, 0, 1, 1 );
        ((LabelComponent)c).setImage( "scroll_prevstep_i1_16.gif" );
        ((ButtonComponent)c).setOnAction( "actionEvent:PreviousWeek" );
        ((LabelComponent)c).setToolTip( application.getCaption(
          "TimeTracker", "PreviousWeek" ) );
        install( c );
        x++;
      }

      c = createViewComponent( (byte) 2, "Button_Previous", x,
        0, 1, 1 );
      ((LabelComponent)c).setImage( "scroll_prev_i1_16.gif" );
      ((ButtonComponent)c).setOnAction( "actionEvent:Previous" );
      ((LabelComponent)c).setToolTip( application.getCaption(
        "TimeTracker", "Previous" ) );
      install( c );
      x++;

      c = createViewComponent( (byte) 2, "Button_Next", x, 0,
        1, 1 );
      ((LabelComponent)c).setImage( "scroll_next_i1_16.gif" );
      ((ButtonComponent)c).setOnAction( "actionEvent:Next" );
      ((LabelComponent)c).setToolTip( application.getCaption(
        "TimeTracker", "Next") );
      install( c );
      x++;

      if( (base.getConfig().getScrollWeeks()) && allowScrollWeeks ) {
        c = createViewComponent( (byte) 2,
          "Button_NextWeek", x, 0, 1, 1 );
        ((LabelComponent)c).setImage( "scroll_nextstep_i1_16.gif" );
        ((ButtonComponent)c).setOnAction( "actionEvent:NextWeek" );
        ((LabelComponent)c).setToolTip( application.getCaption(
          "TimeTracker", "NextWeek" ) );
        install( c );
        x++;
      }

      x++;
      c = createViewComponent(
        (byte) 1, "Empty_Space", x, 0, 1, 1 );
      // Fixed 50-wide spacer that separates the day group from the controls after it.
      c.setWidth( "50" );
      install( c );
      x++;

    }

    if( base.getConfig().has( "MostRecent" ) ) {
      // x++ gives the table the current column and moves later components one column on; the
      // label, field and confirm button are placed inside this table.
      c = addTable( "MostRecentTable", new Geometry( 1,1,x++,0 ) );
      ( (TableComponent)c ).setComponentSpacing( 3 );
      Geometry gh = new Geometry( 1,1,-1,0);
      addLabel( gh = gh.next(), "MostRecent", "MostRecentTable" );
      addField( gh = gh.next(), "MostRecent", "MostRecentTable" );
      addButton( gh = gh.next(),
        null, "ok_b1_green_22.gif", "Confirm",
        "actionEvent:ConfirmMostRecent", "MostRecentTable" );
    }

    if( showFilter ) {
      // The image and tooltip of the single toggle button show which state a click will switch to.
      if( filterExpanded ) {
        c = createViewComponent( (byte) 2,
          "Button_ToggleFilter", x, 0, 1, 1 );
        ((LabelComponent)c).setImage( "reduce_b1_lightgray_22.gif" );
        ((ButtonComponent)c).setOnAction( "actionEvent:ToggleFilter" );
        ((LabelComponent)c).setToolTip( application.getCaption(
          "TimeTracker", "Collapse Filter" ) );
        install( c );
        x++;
      }
      else {
        c = createViewComponent( (byte) 2,
          "Button_ToggleFilter", x, 0, 1, 1 );
        ((LabelComponent)c).setImage( "expand_b1_lightgray_22.gif" );
        ((ButtonComponent)c).setOnAction( "actionEvent:ToggleFilter" );
        ((LabelComponent)c).setToolTip( application.getCaption(
          "TimeTracker", "Expand Filter" ) );
        install( c );
        x++;
      }
      if( filterExpanded ) {
        if( base.useFilterCustomers() ) {
          c = createViewComponent(
            (byte) 3, "FilterCustomer", x, 0, 1, 1 );
          install( c );
          x++;
          x++;
        }
        c = createViewComponent(
          (byte) 3, "FilterProject", x, 0, 1, 1 );
        install( c );
        x++;
        // The GetSubProjects button sits between the project field and the sub-project field; it
        // fills the sub-project list from the chosen project.
        if( base.useFilterProjectHierarchy2() ) {
          c = createViewComponent( (byte) 2,
            "Button_SetSubProjects", x, 0, 1, 1 );
          ((LabelComponent)c).setImage( "ok_b1_green_22.gif" );
          ((ButtonComponent)c).setOnAction( "actionEvent:GetSubProjects" );
          ((LabelComponent)c).setToolTip( application.getCaption(
            "TimeTracker", "GetSubProjects" ) );
          install( c );
          x++;
          c = createViewComponent(
            (byte) 3, "FilterSubProject", x, 0, 1, 1 );
          install( c );
          x++;
        }
      }
    }

    // The last space takes the remaining width.
    c = addSpace( new Geometry( 1,1,x, 0 ) );
    c.setWidth( "100%" );
    x++;

    redisplay();

  }


  /**
   * Every event first goes to the helper. Commands other than day navigation and SubEvent* are
   * then forwarded to the main tracker view as SubEvent_TimeTrackerUtilView. PreviousWeek and
   * NextWeek are not in the list, so they are forwarded as well.
   */
  public void actionPerformed( ActionEvent actionEvent )
    throws Exception {
    actionHelper.handle( actionEvent );
    String command = actionEvent.getActionCommand();
    if( !(
      command.startsWith( "SubEvent" ) ||
      command.equals( "Previous" ) ||
      command.equals( "Next" ) ||
      command.equals( "Apply" ) ||
      command.equals( "DateChange" ) ||
      command.equals( "Now" )
    ) ) {
      application.performViewAction( base.getTimeTrackerView(),
        "actionEvent:SubEvent_TimeTrackerUtilView" );
    }
  }


  /**
   * Reads Begin from this view's document; if it is empty, nothing happens.
   */
  public void apply( ActionEvent e, View view )
    throws Exception {
    Document document = getDocument();
    if( document.dateTimeValue( "Begin" ) != null ) {
      changeDay( new DateTime( document.dateTimeValue( "Begin" ) ), 0 );
    }
  }


  /**
   * Unlike apply, reads Begin from the document passed with the event.
   */
  public void dateChange( ActionEvent e, Document document )
    throws Exception {
    if( document.dateTimeValue( "Begin" ) != null ) {
      changeDay( new DateTime( document.dateTimeValue( "Begin" ) ), 0 );
    }
  }


  public void previous( ActionEvent e, View view )
    throws Exception {
    changeDay( null, -1 );
  }


  public void next( ActionEvent e, View view )
    throws Exception {
    changeDay( null, 1 );
  }


  /**
   * A diff of -7 moves the base back one week through changeDay.
   */
  public void previousWeek( ActionEvent e, View view )
    throws Exception {
    changeDay( null, -7 );
  }


  public void nextWeek( ActionEvent e, View view )
    throws Exception {
    changeDay( null, 7 );
  }


  /**
   * Passes today as the day, so changeDay sets both ends of the base's range to today.
   */
  public void now( ActionEvent e, View view )
    throws Exception {
    changeDay( application.getLocalTime().today(), 0 );
  }


  /**
   * A non-null day takes precedence and becomes both start and end of the range. Otherwise a
   * non-zero diff shifts the day, and a null day with diff 0 changes nothing.
   */
  private void changeDay( DateTime day, int diff )
    throws Exception {

    // The main tracker view gets its sub-event before the checks below read the overwrites and its
    // log.
    application.performViewAction( base.getTimeTrackerView(),
      "actionEvent:SubEvent_DaySelectionView" );
    Overwrites overwrites = base.getOverwrites( false );

    boolean errors = false;
    LogView log = base.getTimeTrackerView().getLogView();
    if( log != null ) {
      // A single ERROR message is enough to block the change.
      Iterator<LogMessage> it = log.getLog().getMessages( LogLevel.ERROR );
      if( it.hasNext() ) {
        errors = true;
      }
    }
    // All three conditions must hold, otherwise the day stays. For example, one overwrite (size 1)
    // refuses the move.
    if(
      ( base.plausibilityCheck() )
      &&
      ( (overwrites == null) || (overwrites.size() < 1) )
      &&
      ( !errors )
    ) {
      if( day != null ) {
        base.setTime( day, day );
      }
      else if( diff != 0 ) {
        base.changeDay( diff );
      }
      // Only after a successful change, base.getMessages is called and then the main view's log is
      // cleared.
      if( log != null ) {
        base.getMessages();
        log.clear(); // clear log
      }
    }
    // Runs even when the change was refused, so Begin snaps back to the base's current start day.
    install();

  }


  /**
   * Rebuilds the sub-project choices from the base's jobs. A job counts when
   * AutomatedReleaseForTimeTracker is missing or true, Closed is empty and a Project is set. That
   * project must have an Active value found in the workflow's active states and must be a
   * sub-project of the chosen top project. With no project chosen, this method goes straight to
   * setProject.
   */
  public void getSubProjects( ActionEvent e, View view )
    throws BsmException {

    Document document = getDocument();
    if( !document.getValue( "FilterProject" ).isNull() ) {

      // collect the active sub projects of the selected project from the jobs
      ProjectWorkflowConfig workflowConfig =
        (ProjectWorkflowConfig)application.getComponentOfType(
          ProjectWorkflowConfig.class );
      Collection<?> activeStates = workflowConfig.getActiveStates();

      DocumentLink topProjectLink =
        document.documentLinkValue( "FilterProject" );
      // Access control is switched off on the links used for loading and comparison.
      topProjectLink.setAccessControl( false );
      ValueList relevantSubProjects = new ValueListImpl( application );
      for( int j=0; j<base.jobCountInternal(); j++ ) {
        Document jobDoc = base.getJobInternal( j );
        if(
          (!jobDoc.hasValue( "AutomatedReleaseForTimeTracker" ))
          ||
          jobDoc.booleanValue( "AutomatedReleaseForTimeTracker" )
        ) {
          DateTime closed = jobDoc.dateTimeValue( "Closed" );
          if( (closed == null) && !jobDoc.getValue( "Project" ).isNull() ) {
            DocumentLink projectLink =
              jobDoc.documentLinkValue( "Project" );
            projectLink.setAccessControl( false );
            try {
              Document projectDocument =
                application.getDocument( projectLink );
              Value active = projectDocument.getValue( "Active" );
              if(
                (active != null)
                &&
                activeStates.contains( active )
                &&
                ( new Project( projectDocument ).isSubProjectOf(
                  topProjectLink ) )
              ) {
                relevantSubProjects.add(
                  new Value( projectLink ), (byte) 1 );
              }
            }
            catch( AccessException ex ) {
              // project not accessible: skip it
            }
            catch( DatastoreException ex ) {
              application.log( ex );
            }
          }
        }
      }
      // The sorted list is published under the collection name that the FilterSubProject field
      // reads.
      relevantSubProjects.sort( application );
      application.getCollectionManager().setCollection(
        "TimeTracker_FilterSubProjects", relevantSubProjects );
      document.setProperty(
        "FilterSubProject", "Collection",
        new Value( "TimeTracker_FilterSubProjects" ) );

      // Compares the first key of the previously chosen top project with the current one; on a
      // mismatch the sub-project is cleared, so setProject falls back to the top project.
      if( filterProjectLink != null ) {
        try {
          String key = Links.getFirstKey( application, filterProjectLink );
          if(
            !J.equal(
              key, Links.getFirstKey( application, topProjectLink ) )
          ) {
            // top project changed: reset the sub project
            filterSubProjectLink = null;
            document.setValue( "FilterSubProject", new Value( (byte) 8 ) );
          }
        }
        catch( DataNotFoundException ex ) {
          // should never happen
        }
      }

    }
    // setProject itself ends with install, so the view is rebuilt twice here.
    setProject( e, view );
    install();
  }


  /**
   * A selected sub-project takes precedence as the base's project filter; otherwise the top
   * project is used. Both links are remembered so that install can restore the fields.
   */
  public void setProject( ActionEvent e, View view )
    throws BsmException {
    Document document = getDocument();
    if(
      document.hasValue( "FilterSubProject" ) &&
      !document.getValue( "FilterSubProject" ).isNull()
    ) {
      base.setFilterProject(
        document.documentLinkValue( "FilterSubProject" ) );
        filterSubProjectLink =
          document.documentLinkValue( "FilterSubProject" );
    }
    else {
      base.setFilterProject(
        document.documentLinkValue( "FilterProject" ) );
      filterSubProjectLink = null;
    }
    filterProjectLink = document.documentLinkValue( "FilterProject" );
    install();
  }


  /**
   * Runs the same steps as setProject, triggered by confirming the project field.
   */
  public void onConfirm_Project( ActionEvent e, View view )
    throws BsmException {
    Document document = getDocument();
    if(
      document.hasValue( "FilterSubProject" ) &&
      !document.getValue( "FilterSubProject" ).isNull()
    ) {
      base.setFilterProject(
        document.documentLinkValue( "FilterSubProject" ) );
      filterSubProjectLink = document.documentLinkValue( "FilterSubProject" );
    }
    else {
      base.setFilterProject(
        document.documentLinkValue( "FilterProject" ) );
      filterSubProjectLink = null;
    }
    filterProjectLink = document.documentLinkValue( "FilterProject" );
    install();
  }


  public void setCustomer( ActionEvent e, View view )
    throws BsmException {
    Document document = getDocument();
    base.setFilterCustomer( document.documentLinkValue( "FilterCustomer" ) );
    install();
  }


  /**
   * Runs the same steps as setCustomer, triggered by confirming the customer field.
   */
  public void onConfirm_Customer( ActionEvent e, View view )
    throws BsmException {
    Document document = getDocument();
    base.setFilterCustomer( document.documentLinkValue( "FilterCustomer" ) );
    install();
  }


  /**
   * Pushes the count entered in the field to the base, then rebuilds the view.
   */
  public void confirmMostRecent( ActionEvent e, View view )
    throws BsmException {
    Document document = getDocument();
    base.setMostRecent( document.intValue( "MostRecent" ) );
    install();
  }


  /**
   * When expanding, the project query is recreated first so that the project field gets a fresh
   * list; collapsing only hides the fields.
   */
  public void toggleFilter( ActionEvent e, View view )
    throws BsmException {
    if( !filterExpanded ) {
      base.createFilterProjectQuery();
    }
    filterExpanded = !filterExpanded;
    install();
  }

}

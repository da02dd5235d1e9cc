/*
 * Everything is computed once in the constructor. Both time entry types are queried within the
 * date range, filtered in memory by project, customer, employee and checked state into the entries
 * list, and sorted. Then either a summary grid or an editable per-entry grid is laid out. Only the
 * per-entry grid has a Save listener; it reloads each listed entry, compares it with the edited
 * AssessableTime and Checked fields, and saves only the entries that differ. The helpers link,
 * follow, employee and text turn missing or unloadable links into null or the empty text, so
 * filtering, sorting and grouping need no further tests.
 */
package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.VisualConfig;
import com.infodesire.v20.gui.tabs.AllTab;
import com.infodesire.v20.gui.tabs.Tabs;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.DocumentType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The assessable (billable) times of a period: the time entries (TimeTracking and
 * TimeTrackingDone) from start to end whose job belongs to one of the projects (as Project or
 * TopProject), whose customer (the entry's, else the project's) is one of the customers and whose
 * employee (the entry's, else the job's) is one of the employees; an empty selection does not
 * filter. "checked"/"unchecked" keep only the checked or unchecked entries.
 * <p>
 * Type 1 shows the sums of Time and AssessableTime per employee and job; type 2 shows the single
 * entries, entriesPerTab a tab, with AssessableTime and Checked to be edited, and "Save" writes
 * them to the entries. The sorting mode orders by date (SORT_DATE), employee and date or job and
 * date.
 */
public class TrackAssessableTimeView extends BasicView {

  /**
   * Entries that passed all filters, in display order; in the per-entry grid, position i matches
   * the fields AssessableTime_i and Checked_i.
   */
  private final List<Document> entries = new ArrayList<Document>();

  public TrackAssessableTimeView( final Application application, DateTime start, DateTime end, Document topProject,
      CollectionDocument projects, CollectionDocument customers, CollectionDocument employees, int type,
      int entriesPerTab, String checked, Boolean takePriceFromPeriodOccupation, String sortingMode ) {

    super( application );
    // topProject, start and end may each be null; topProject is used only for the caption.
    setCaption( application.getCaption( "TrackAssessableTimeView", "TrackAssessableTimeView" )
        + ( topProject != null ? " " + topProject.getDisplayName() : "" )
        + " " + ( start != null ? start.getDateString() : "" ) + " - " + ( end != null ? end.getDateString() : "" ) );

    // A null collection gives an empty list, and an empty list switches its filter off.
    List<DocumentLink> projectLinks = links( projects );
    List<DocumentLink> customerLinks = links( customers );
    List<DocumentLink> employeeLinks = links( employees );

    // Done entries are queried before open ones; because the sort is stable, this order remains
    // among entries that compare equal.
    String[] types = { DocumentType.TIME_TRACKING_DONE, DocumentType.TIME_TRACKING };
    for ( String documentType : types ) {
      Query query = new Query();
      query.setDocumentType( documentType );
      // The lower bound is inclusive from the start of start's day, the upper bound is exclusive
      // against the value set from end's day, and a null date leaves that side open.
      if ( start != null ) {
        DateTime from = new DateTime( start );
        from.setMidnight( false );
        query.add( Query.exp( "Date", ">=", new Value( from ) ) );
      }
      if ( end != null ) {
        DateTime to = new DateTime( end );
        to.setMidnight( true );
        query.add( Query.exp( "Date", "<", new Value( to ) ) );
      }
      CollectionDocument result = application.performQuery( query );
      for ( int i = 0; i < result.getDocumentCount(); i++ ) {
        Document entry = result.getDocument( i );
        Document job = follow( entry, "Job" );
        // project is needed only for the customer fallback; the project filter reads the job's
        // link fields directly.
        Document project = job == null ? null : follow( job, "Project" );
        // With a project filter, an entry without a loadable job is dropped; otherwise the job's
        // Project or its TopProject must be one of the selected projects.
        if ( !projectLinks.isEmpty() && ( job == null
            || !( projectLinks.contains( job.documentLinkValue( "Project" ) ) || projectLinks.contains( link( job, "TopProject" ) ) ) ) ) {
          continue;
        }
        // The entry's own customer wins; the project's customer is used only when the entry has
        // none.
        DocumentLink customer = link( entry, "Customer" );
        if ( customer == null && project != null ) {
          customer = link( project, "Customer" );
        }
        if ( !customerLinks.isEmpty() && !customerLinks.contains( customer ) ) {
          continue;
        }
        if ( !employeeLinks.isEmpty() && !employeeLinks.contains( employee( entry, job ) ) ) {
          continue;
        }
        // A missing or null Checked counts as unchecked.
        boolean isChecked = entry.hasValue( "Checked" ) && !entry.getValue( "Checked" ).isNull() && entry.booleanValue( "Checked" );
        // Any checked value other than the two constants keeps both checked and unchecked entries.
        if ( ( TrackAssessableTimeViewStarter.CHECKED.equals( checked ) && !isChecked )
            || ( TrackAssessableTimeViewStarter.UNCHECKED.equals( checked ) && isChecked ) ) {
          continue;
        }
        entries.add( entry );
      }
    }
    sort( sortingMode );

    if ( type == 1 ) {
      installSums();
    } else {
      // Every type other than 1 gives the per-entry grid, and a page size below 1 becomes 20.
      installEntries( entriesPerTab < 1 ? 20 : entriesPerTab );
    }
  }


  /**
   * Sorts entries in place with a stable sort; SORT_EMPLOYEE_DATE compares employee captions,
   * SORT_JOB_DATE compares job captions, and every mode falls back to the date.
   */
  private void sort( final String sortingMode ) {
    Collections.sort( entries, new Comparator<Document>() {
      public int compare( Document a, Document b ) {
        int result = 0;
        if ( DefaultTrackAssessableTimeSettings.SORT_EMPLOYEE_DATE.equals( sortingMode ) ) {
          // Missing employees have the empty text and so sort before all others.
          result = text( employee( a, follow( a, "Job" ) ) ).compareTo( text( employee( b, follow( b, "Job" ) ) ) );
        } else if ( DefaultTrackAssessableTimeSettings.SORT_JOB_DATE.equals( sortingMode ) ) {
          result = text( link( a, "Job" ) ).compareTo( text( link( b, "Job" ) ) );
        }
        // Ties, and modes other than the two above, are ordered by the entry's Date.
        return result != 0 ? result : a.dateValue( "Date" ).compare( b.dateValue( "Date" ) );
      }
    } );
  }


  /**
   * One line per employee and job: the sums of Time and AssessableTime.
   */
  private void installSums() {
    header( new String[] { "Employee", "Job", "Time", "AssessableTime" }, null );
    // Insertion order keeps the groups in the order of their first entry after sorting.
    Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
    for ( Document entry : entries ) {
      // The key is the employee text, a tab and the job text; for example, employee A with no job
      // gives "A\t".
      String key = text( employee( entry, follow( entry, "Job" ) ) ) + "\t" + text( link( entry, "Job" ) );
      double[] sum = sums.get( key );
      if ( sum == null ) {
        sum = new double[ 2 ];
        sums.put( key, sum );
      }
      // Time and assessable time are summed separately, and an entry without AssessableTime adds
      // its Time to both; for example, 2.0 with AssessableTime 1.5 plus 1.0 without gives 3.0 and
      // 2.5.
      sum[ 0 ] += time( entry );
      sum[ 1 ] += assessable( entry );
    }
    int row = 1;
    for ( Map.Entry<String, double[]> sum : sums.entrySet() ) {
      // The limit -1 keeps a trailing empty part, so "A\t" splits into A and an empty job text
      // instead of a single element.
      String[] key = sum.getKey().split( "\t", -1 );
      label( "Employee_" + row, key[ 0 ], 0, row, null );
      label( "Job_" + row, key[ 1 ], 1, row, null );
      label( "Time_" + row, String.valueOf( sum.getValue()[ 0 ] ), 2, row, null );
      label( "AssessableTime_" + row, String.valueOf( sum.getValue()[ 1 ] ), 3, row, null );
      row++;
    }
    if ( sums.isEmpty() ) {
      label( "msg", application.getCaption( "System", "No data found" ), 0, row, null );
    }
  }


  /**
   * One line per entry with its AssessableTime and Checked as fields, entriesPerTab a tab.
   */
  private void installEntries( int entriesPerTab ) {
    Document data = new DocumentImpl( application );
    // The tabs field is set only when the entries exceed one page; otherwise all rows go straight
    // into the view.
    if ( entries.size() > entriesPerTab ) {
      VisualConfig visualConfig = (VisualConfig) application.getComponentOfType( VisualConfig.class );
      tabs = new Tabs( new DocumentImpl( application ), AllTab.NONE, this, visualConfig );
      createViewComponent( (byte) 6, "Tabs", 0, 0, 6, 1 );
    }
    String tab = null;
    int row = 2;
    for ( int i = 0; i < entries.size(); i++ ) {
      // A new tab starts at every multiple of entriesPerTab; for example, 45 entries with 20 per
      // tab give tabs 0, 20 and 40, captioned 1-20, 21-40 and 41-45, each with its own header and
      // with rows restarting at 2.
      if ( tabs != null && i % entriesPerTab == 0 ) {
        tab = "" + i;
        tabs.addTab( tab, ( i + 1 ) + "-" + Math.min( i + entriesPerTab, entries.size() ) );
        header( new String[] { "Date", "Employee", "Job", "Time", "AssessableTime", "Checked" }, tab );
        row = 2;
      } else if ( i == 0 ) {
        // Without tabs the header is added once, at the first entry, so an empty list gets no
        // header.
        header( new String[] { "Date", "Employee", "Job", "Time", "AssessableTime", "Checked" }, null );
      }
      Document entry = entries.get( i );
      label( "Date_" + i, entry.dateValue( "Date" ).getDateString(), 0, row, tab );
      label( "Employee_" + i, text( employee( entry, follow( entry, "Job" ) ) ), 1, row, tab );
      label( "Job_" + i, text( link( entry, "Job" ) ), 2, row, tab );
      label( "Time_" + i, String.valueOf( time( entry ) ), 3, row, tab );
      // The field starts with the stored AssessableTime, or with the Time when none is stored.
      data.addValue( "AssessableTime_" + i, new Value( assessable( entry ) ) );
      createViewComponent( (byte) 3, "AssessableTime_" + i, 4, row, 1, 1, tab );
      data.addValue( "Checked_" + i, new Value( entry.hasValue( "Checked" ) && !entry.getValue( "Checked" ).isNull() && entry.booleanValue( "Checked" ) ) );
      createViewComponent( (byte) 3, "Checked_" + i, 5, row, 1, 1, tab );
      row++;
    }
    if ( entries.isEmpty() ) {
      label( "msg", application.getCaption( "System", "No data found" ), 0, 1, null );
    }
    setDocument( data );
    // The data is marked unchanged after filling, so the prefilled values do not count as edits.
    data.setUnchanged();

    // The Save button sits at a fixed row below a full page, for example row 23 for 20 per tab,
    // whatever the number of entries.
    ViewComponent component = createViewComponent( (byte) 2, "Save", 0, entriesPerTab + 3, 1, 1 );
    ( (LabelComponent) component ).setCaption( application.getCaption( "TrackAssessableTimeView", "Save" ) );
    ( (ButtonComponent) component ).setOnAction( "actionEvent:Save" );

    setActionListener( new ExtendedActionListener() {
      public void actionPerformed( ActionEvent e ) throws Exception {
        if ( !e.getActionCommand().equals( "Save" ) ) {
          return;
        }
        View view = (View) e.getSource();
        Document data = view.getDocument();
        for ( int i = 0; i < entries.size(); i++ ) {
          // Each entry is loaded again by its link, so the comparison and the save use the stored
          // state rather than the document read by the query.
          Document entry = application.load( entries.get( i ).createDocumentLink() );
          Value assessable = data.getValue( "AssessableTime_" + i );
          // An empty Checked field counts as false.
          boolean isChecked = !data.getValue( "Checked_" + i ).isNull() && data.booleanValue( "Checked_" + i );
          boolean wasChecked = entry.hasValue( "Checked" ) && !entry.getValue( "Checked" ).isNull() && entry.booleanValue( "Checked" );
          // An entry is written only when the edited assessable time or Checked differs from the
          // stored state, with an empty time field taken as 0.0; for example, Time 2.0 without
          // AssessableTime shows 2.0, leaving it unchanged saves nothing, and entering 1.5 stores
          // 1.5.
          if ( ( assessable.isNull() ? 0.0 : assessable.doubleValue() ) != assessable( entry ) || isChecked != wasChecked ) {
            entry.setValue( "AssessableTime", new Value( assessable.isNull() ? 0.0 : assessable.doubleValue() ) );
            entry.setValue( "Checked", new Value( isChecked ) );
            entry.save( true );
            entries.set( i, entry );
          }
        }
        data.setUnchanged();
        application.close( view );
      }
    } );
  }


  /**
   * Header captions go in row 1; with tabs each name gets the tab suffix, so every tab's header
   * components have distinct names.
   */
  private void header( String[] fields, String tab ) {
    for ( int c = 0; c < fields.length; c++ ) {
      label( "Header_" + fields[ c ] + ( tab == null ? "" : "_" + tab ), "<b>" + application.getCaption( "Document", fields[ c ] ) + "</b>", c, 1, tab );
    }
  }


  private void label( String name, String caption, int column, int row, String tab ) {
    ViewComponent component = createViewComponent( (byte) 1, name, column, row, 1, 1, tab );
    ( (LabelComponent) component ).setCaption( caption );
  }


  private static List<DocumentLink> links( CollectionDocument documents ) {
    List<DocumentLink> result = new ArrayList<DocumentLink>();
    for ( int i = 0; documents != null && i < documents.getDocumentCount(); i++ ) {
      result.add( documents.getDocumentLink( i ) );
    }
    return result;
  }


  /**
   * Returns null for a field that is missing or null, so callers never read a link from an empty
   * value.
   */
  private static DocumentLink link( Document document, String field ) {
    return document.hasValue( field ) && !document.getValue( field ).isNull() ? document.documentLinkValue( field ) : null;
  }


  /**
   * Returns null when the field holds no link; a link that fails to load is logged and also gives
   * null, and the entry is then treated as having no job or project.
   */
  private Document follow( Document document, String field ) {
    if ( link( document, field ) == null ) {
      return null;
    }
    try {
      return document.followLink( field, false );
    } catch ( Exception ex ) {
      application.log( ex );
      return null;
    }
  }


  /**
   * The entry's Employee wins; the job's Employee is used only when the entry has none and a job
   * is given; the result is null when neither is set.
   */
  private static DocumentLink employee( Document entry, Document job ) {
    DocumentLink employee = link( entry, "Employee" );
    return employee != null || job == null ? employee : link( job, "Employee" );
  }


  /**
   * The empty text for a null link is what groups and sorts entries without employee or job
   * together.
   */
  private String text( DocumentLink link ) {
    return link == null ? "" : application.getCaption( link );
  }


  /**
   * A null Time counts as 0.0.
   */
  private static double time( Document entry ) {
    return entry.getValue( "Time" ).isNull() ? 0.0 : entry.doubleValue( "Time" );
  }


  /**
   * The entry's AssessableTime, else its Time.
   */
  private static double assessable( Document entry ) {
    // Only a missing or null AssessableTime falls back to Time; a stored 0.0 stays 0.0.
    return entry.hasValue( "AssessableTime" ) && !entry.getValue( "AssessableTime" ).isNull()
        ? entry.doubleValue( "AssessableTime" ) : time( entry );
  }

}

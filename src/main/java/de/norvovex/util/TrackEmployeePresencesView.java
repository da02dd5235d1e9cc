/*
 * Builds a report of employees' WorkingTime records over a date range. installParameters turns a
 * host view into a form, and its Start button checks the period and employees before opening a new
 * view of this class. The constructor runs one query per chosen employee, filters each record by
 * the TrackingMode and lays out one label row per kept record, then a bold total row. Row numbers
 * keep counting across employees, so data component names stay unique through the row, and total
 * names through the employee index.
 */
package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.project.Employee;

import java.awt.event.ActionEvent;
import java.util.Calendar;

/**
 * Shows the working times (WorkingTime: Employee, Date, Presence, Duration, Times) of the chosen
 * employees in a period, one line a record and a total per employee: all of them, only the
 * absences (every presence other than Present and PresentPlanned) or only the shifts (records
 * with begin and end times in "Times").
 */
public class TrackEmployeePresencesView extends BasicView {

  /**
   * ALL keeps every record; ABSENCE_ONLY and SHIFT_ONLY are the two filters tested in the
   * constructor's record loop.
   */
  public enum TrackingMode {
    ALL, ABSENCE_ONLY, SHIFT_ONLY
  }


  /**
   * Lays out the parameter form in the starter's view: Begin and End (the current month) and
   * one Employee (singleEmployee) or several Employees, and the button "Start" that opens this
   * view in the given mode.
   */
  public static void installParameters( final View view, final boolean singleEmployee, final TrackingMode mode ) {

    final Application application = view.getApplication();
    Document document = new DocumentImpl( application );

    DateTime begin = new DateTime();
    begin.setMidnight( false );
    // Begin is the first day of the current month and end is one month later minus one day, the
    // last day of the same month; 1 March gives 31 March, and 1 February gives 28 or 29 February.
    begin.set( Calendar.DAY_OF_MONTH, 1 );
    DateTime end = new DateTime( begin );
    end.add( Calendar.MONTH, 1 );
    end.add( Calendar.DAY_OF_MONTH, -1 );

    // The field name chosen here is reused for the properties, the label caption and the Start
    // handler, so both variants share one layout loop.
    String employeeField = singleEmployee ? "Employee" : "Employees";
    if ( singleEmployee ) {
      // A single employee is one link value; several are a list value shown as a select box. Both
      // draw on the Employees query and allow only Employee documents.
      document.addValue( "Employee", new Value( Value.LINK ), false );
    } else {
      document.addValue( "Employees", new Value( new ValueListImpl( application ) ), false );
      document.setProperty( "Employees", "IsSelectBox", new Value( true ) );
    }
    document.setProperty( employeeField, "Query", new Value( "Employees" ) );
    document.setProperty( employeeField, "DefaultType", new Value( "DOCUMENT_LINK" ) );
    document.setProperty( employeeField, "AllowedDocumentType", new Value( "Employee" ) );
    document.addValue( "Begin", new Value( begin, Value.DATE ), false );
    document.addValue( "End", new Value( end, Value.DATE ), false );
    view.setDocument( document );
    view.setCaption( application.getCaption( "TrackEmployeePresencesView", "TrackEmployeePresencesView" ) );

    // Each field takes one grid row, with its label in column 0 and the input in column 2; the
    // Start button lands on the row after the last field.
    int row = 0;
    String[] fields = { employeeField, "Begin", "End" };
    for ( String field : fields ) {
      ViewComponent component = view.createViewComponent( (byte) 1, field + "_Label", 0, row, 1, 1 );
      ( (LabelComponent) component ).setCaption( application.getCaption( "TrackEmployeePresencesView", field ) );
      view.createViewComponent( (byte) 3, field, 2, row, 1, 1 );
      row++;
    }
    ViewComponent component = view.createViewComponent( (byte) 2, "Button_Start", 0, row, 1, 1 );
    ( (LabelComponent) component ).setCaption( application.getCaption( "TrackEmployeePresencesView", "Start" ) );
    ( (ButtonComponent) component ).setOnAction( "actionEvent:Start" );

    // The anonymous listener captures singleEmployee and mode, so Start opens the report in the
    // mode this form was installed with.
    view.setActionListener( new ExtendedActionListener() {
      public void actionPerformed( ActionEvent e ) throws Exception {
        // Any other command leaves the form as it is.
        if ( !e.getActionCommand().equals( "Start" ) ) {
          return;
        }
        Document data = view.getDocument();
        // A cleared date field gives null rather than a date, and the checks below turn that into
        // a message.
        DateTime begin = data.getValue( "Begin" ).isNull() ? null : data.dateValue( "Begin" );
        DateTime end = data.getValue( "End" ).isNull() ? null : data.dateValue( "End" );
        ValueList employees = new ValueListImpl( application );
        if ( singleEmployee ) {
          if ( !data.getValue( "Employee" ).isNull() ) {
            employees.add( data.documentLinkValue( "Employee" ) );
          }
        } else {
          // The whole selected collection is added; an empty selection leaves size 0 and fails the
          // check below.
          employees.add( data.collectionValue( "Employees" ), false );
        }
        // All problems are gathered into one newline-joined message so the user sees every missing
        // input at once; any text at all blocks the report.
        StringList message = new StringList( "\n" );
        if ( begin == null ) {
          message.add( application.getCaption( "TrackEmployeePresencesView", "Begin must be set" ) );
        }
        if ( end == null ) {
          message.add( application.getCaption( "TrackEmployeePresencesView", "End must be set" ) );
        }
        if ( employees.size() == 0 ) {
          message.add( application.getCaption( "TrackEmployeePresencesView", "At least one Employee must be selected" ) );
        }
        // Only compared when both dates exist; equal dates pass and give a one-day period.
        if ( begin != null && end != null && end.compare( begin ) < 0 ) {
          message.add( application.getCaption( "TrackEmployeePresencesView", "End must be after Begin" ) );
        }
        if ( message.toString().length() > 0 ) {
          view.showDialog( new ViewDialog( (byte) 2, message.toString(), null ) );
          return;
        }
        // Begin and end are non-null here, which the constructor needs because its caption calls
        // getDateString on both.
        application.showView( new TrackEmployeePresencesView( application, begin, end, employees, mode ) );
      }
    } );
  }


  /**
   * The hours the employee is expected to work on the day (see Employee.getEstimatedWorkingTime).
   */
  public static double getEstimatedTime( Document employee, DateTime date ) throws DatastoreException {
    return new Employee( employee ).getEstimatedWorkingTime( date );
  }


  /**
   * Needs begin and end non-null and employees holding document links. Row 0 is the header; each
   * employee adds its kept records and then one total row.
   */
  public TrackEmployeePresencesView( Application application, DateTime begin, DateTime end, ValueList employees, TrackingMode mode ) {

    super( application );
    setCaption( application.getCaption( "TrackEmployeePresencesView", "TrackEmployeePresencesView" ) + " "
        + begin.getDateString() + " - " + end.getDateString() );

    DateTime from = new DateTime( begin );
    from.setMidnight( false );
    DateTime to = new DateTime( end );
    // The query below takes records with Date >= from and Date < to.
    to.setMidnight( true );

    // The headers fix the column order and prefix the data components' names, so the cells array
    // below must keep this order.
    String[] headers = { "Employee", "Date", "Presence", "Times", "Duration" };
    for ( int c = 0; c < headers.length; c++ ) {
      ViewComponent component = createViewComponent( (byte) 1, "Header_" + headers[ c ], c, 0, 1, 1 );
      ( (LabelComponent) component ).setCaption( "<b>" + application.getCaption( "Document", headers[ c ] ) + "</b>" );
    }

    int row = 1;
    for ( int i = 0; i < employees.size(); i++ ) {
      DocumentLink employee = employees.get( i ).documentLinkValue();
      Query query = new Query();
      query.setDocumentType( "WorkingTime" );
      query.add( Query.exp( "Employee", "=", new Value( employee ) ) );
      query.add( Query.exp( "Date", ">=", new Value( from ) ) );
      query.add( Query.exp( "Date", "<", new Value( to ) ) );
      Sorting sorting = new Sorting();
      // Each employee's records come back ordered on Date, so its rows appear in date order.
      sorting.sort( "Date", true );
      query.setSorting( sorting );
      CollectionDocument records = application.performQuery( query );

      // The caption is fetched once per employee and reused for every row and for the total.
      String name = application.getCaption( employee );
      double total = 0.0;
      for ( int r = 0; r < records.getDocumentCount(); r++ ) {
        Document record = records.getDocument( r );
        String presence = record.stringValue( "Presence" );
        // Times is null when the record lacks the field; a present but blank value also counts as
        // no shift below.
        String times = record.hasValue( "Times" ) ? record.stringValue( "Times" ) : null;
        // A record with no Presence is never an absence, so ABSENCE_ONLY drops it. A record whose
        // presence is PRESENT or PRESENT_PLANNED appears only in ALL, or in SHIFT_ONLY if it has
        // times.
        boolean absence = presence != null && !presence.equals( WorkingTimeType.PRESENT.toString() )
            && !presence.equals( WorkingTimeType.PRESENT_PLANNED.toString() );
        boolean shift = times != null && times.trim().length() > 0;
        // A skipped record adds neither a row nor anything to the total.
        if ( ( mode == TrackingMode.ABSENCE_ONLY && !absence ) || ( mode == TrackingMode.SHIFT_ONLY && !shift ) ) {
          continue;
        }
        // A null Duration counts as 0.0: durations 8.0, null and 4.5 show 8.0, 0.0 and 4.5 and
        // give a total of 12.5.
        double duration = record.getValue( "Duration" ).isNull() ? 0.0 : record.doubleValue( "Duration" );
        total += duration;
        String[] cells = { name, record.dateValue( "Date" ).getDateString(), presence, times, String.valueOf( duration ) };
        for ( int c = 0; c < cells.length; c++ ) {
          // A name such as Date_7 uses the running row, which is unique across employees.
          ViewComponent component = createViewComponent( (byte) 1, headers[ c ] + "_" + row, c, row, 1, 1 );
          ( (LabelComponent) component ).setCaption( cells[ c ] == null ? "" : cells[ c ] );
        }
        row++;
      }
      // The total row spans the first four columns, and the sum goes in the Duration column. It is
      // added even when no record was kept, and then shows 0.0.
      ViewComponent component = createViewComponent( (byte) 1, "Total_" + i, 0, row, 4, 1 );
      ( (LabelComponent) component ).setCaption( "<b>" + name + ": " + application.getCaption( "TrackEmployeePresencesView", "Total" ) + "</b>" );
      component = createViewComponent( (byte) 1, "TotalDuration_" + i, 4, row, 1, 1 );
      ( (LabelComponent) component ).setCaption( "<b>" + total + "</b>" );
      row++;
    }
  }

}

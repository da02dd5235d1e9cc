/*
 * Builds an editable grid with one row per distinct employee, taken from the parameter form's
 * Employees list and from the members of its Units. The grid is backed by a DocumentImpl whose
 * field names carry the employee's index. The Save listener first checks every row's date against
 * Begin and End and shows all problems in one dialog without saving anything. Only when there are
 * none does it create and save one time tracking per complete row, update that row's job and close
 * the view.
 */
package de.norvovex.util;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.StringList;

import de.norvovex.pmkernel.DocumentType;
import de.norvovex.project.Job;
import de.norvovex.project.Unit;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Enters time trackings for several employees at once: the employees chosen in the parameter form
 * and the members of the chosen units, one line each with Date (preset to Begin), Job (the
 * employee's jobs, query "ActiveJobs"), Time and Note. "Save" books every line with a job and a
 * time as a TimeTracking (Date, Job, Employee, Time, Note) and brings the job's figures up to
 * date; a date outside Begin..End is refused.
 */
public class EnterTimeTrackings_View extends BasicView {

  /**
   * Ordered list without duplicates; position i is grid row i + 1 and the suffix _i of that row's
   * fields.
   */
  private final List<DocumentLink> employees = new ArrayList<DocumentLink>();

  public EnterTimeTrackings_View( final Document parameters ) {

    super( parameters.getApplication() );
    // Begin and End are read without a null check; the caption, the date presets and the range
    // check below all need both.
    final DateTime begin = parameters.dateTimeValue( "Begin" );
    final DateTime end = parameters.dateTimeValue( "End" );

    ValueList chosen = parameters.collectionValue( "Employees" );
    for ( int i = 0; i < chosen.size(); i++ ) {
      addEmployee( chosen.get( i ).documentLinkValue() );
    }
    ValueList units = parameters.collectionValue( "Units" );
    for ( int i = 0; i < units.size(); i++ ) {
      try {
        // Each unit is loaded and its members added; a unit that fails to load is logged and
        // skipped, and the remaining units still count.
        CollectionDocument members = new Unit( application.load( units.get( i ).documentLinkValue() ) ).getMembers( false, false );
        for ( int m = 0; members != null && m < members.getDocumentCount(); m++ ) {
          addEmployee( members.getDocumentLink( m ) );
        }
      } catch ( Exception ex ) {
        application.log( ex );
      }
    }

    setCaption( application.getCaption( "EnterTimeTrackingsView", "Enter Time Trackings" ) + " "
        + begin.getDateString() + " - " + end.getDateString() );
    Document data = new DocumentImpl( application );
    String[] headers = { "Employee", "Date", "Job", "Time", "Note" };
    for ( int c = 0; c < headers.length; c++ ) {
      // Header row 0 holds one bold caption per column.
      ViewComponent component = createViewComponent( (byte) 1, "Header_" + headers[ c ], c, 0, 1, 1 );
      ( (LabelComponent) component ).setCaption( "<b>" + application.getCaption( "Document", headers[ c ] ) + "</b>" );
    }
    for ( int i = 0; i < employees.size(); i++ ) {
      int row = i + 1;
      ViewComponent component = createViewComponent( (byte) 1, "Employee_" + i, 0, row, 1, 1 );
      ( (LabelComponent) component ).setCaption( application.getCaption( employees.get( i ) ) );
      // Every row's date starts at Begin, so a row with job and time has a date unless the user
      // clears it.
      data.addValue( "Date_" + i, new Value( begin, Value.DATE ) );
      data.addValue( "Job_" + i, new Value( Value.LINK ) );
      // The job field offers only links of type Job, found through the ActiveJobs query.
      data.setProperty( "Job_" + i, "Query", new Value( "ActiveJobs" ) );
      data.setProperty( "Job_" + i, "AllowedDocumentType", new Value( "Job" ) );
      data.addValue( "Time_" + i, new Value( Value.DURATION ) );
      data.addValue( "Note_" + i, new Value( Value.STRING ) );
      // Columns 1 to 4 get input components named like the data fields, for example Date_0 and
      // Job_0 for the first employee.
      for ( int c = 1; c < headers.length; c++ ) {
        createViewComponent( (byte) 3, headers[ c ] + "_" + i, c, row, 1, 1 );
      }
    }
    setDocument( data );

    // The Save button sits two rows below the last employee row, with an empty row in between.
    ViewComponent component = createViewComponent( (byte) 2, "Save", 0, employees.size() + 2, 1, 1 );
    ( (LabelComponent) component ).setCaption( application.getCaption( "EnterTimeTrackingsView", "Save" ) );
    ( (ButtonComponent) component ).setOnAction( "actionEvent:Save" );

    setActionListener( new ExtendedActionListener() {
      public void actionPerformed( ActionEvent e ) throws Exception {
        if ( !e.getActionCommand().equals( "Save" ) ) {
          return;
        }
        Document data = getDocument();
        // first is the start of Begin's day and last is set from End's day; a date counts as
        // inside when it is at or after first and before last.
        DateTime first = new DateTime( begin );
        first.setMidnight( false );
        DateTime last = new DateTime( end );
        last.setMidnight( true );
        StringList message = new StringList( "\n" );
        for ( int i = 0; i < employees.size(); i++ ) {
          // A row with job and time but no date is an error; a row with any date outside the range
          // is an error even without job or time.
          if ( !data.getValue( "Job_" + i ).isNull() && !data.getValue( "Time_" + i ).isNull() && data.getValue( "Date_" + i ).isNull() ) {
            message.add( application.getCaption( employees.get( i ) ) + ": " + application.getCaption( "Application", "Date has to be selected" ) );
          } else if ( !data.getValue( "Date_" + i ).isNull()
              && ( data.dateValue( "Date_" + i ).compare( first ) < 0 || data.dateValue( "Date_" + i ).compare( last ) >= 0 ) ) {
            message.add( application.getCaption( employees.get( i ) ) + ": " + application.getCaption( "EnterTimeTrackingsView", "Date must lie between Begin and End" ) );
          }
        }
        // Any error stops the whole save, so either all valid rows are booked or none are.
        if ( message.size() > 0 ) {
          showDialog( new ViewDialog( (byte) 2, message.toString(), null ) );
          return;
        }
        int booked = 0;
        for ( int i = 0; i < employees.size(); i++ ) {
          // Rows without job or time, or with a time of zero, are skipped without a message and
          // are not counted.
          if ( data.getValue( "Job_" + i ).isNull() || data.getValue( "Time_" + i ).isNull() || data.doubleValue( "Time_" + i ) == 0.0 ) {
            continue;
          }
          // The validation above guarantees a date for every row that reaches this point.
          Document job = data.followLink( "Job_" + i, false );
          Document tracking = application.create( DocumentType.TIME_TRACKING );
          tracking.setValue( "Date", data.dateValue( "Date_" + i ) );
          tracking.setValue( "Job", job.createDocumentLink() );
          tracking.setValue( "Employee", employees.get( i ) );
          tracking.setValue( "Time", data.doubleValue( "Time_" + i ) );
          if ( !data.getValue( "Note_" + i ).isNull() ) {
            tracking.setValue( "Note", data.stringValue( "Note_" + i ) );
          }
          tracking.save( true );
          // The job's figures are brought up to date after each saved tracking, so a job used in
          // several rows is updated once per row.
          Job.updateWorkflowInformation( job );
          booked++;
        }
        // The count tells how many rows were booked; for example, 5 employees of whom 2 left the
        // time empty give 3.
        showMessage( application.getCaption( "EnterTimeTrackingsView", "Time trackings saved" ) + ": " + booked );
        data.setUnchanged();
        application.close( EnterTimeTrackings_View.this );
      }
    } );
  }


  /**
   * Null links and employees already listed are skipped, so someone chosen directly and also as a
   * unit member gets a single row.
   */
  private void addEmployee( DocumentLink employee ) {
    if ( employee != null && !employees.contains( employee ) ) {
      employees.add( employee );
    }
  }

}

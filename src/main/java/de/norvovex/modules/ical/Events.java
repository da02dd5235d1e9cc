/*
 * Builds ical4j VEvents from host documents and working-time snapshots, and wraps each one in an
 * Event. Time entries and meetings share one private builder, which differs only in the fields
 * that hold start, end and key. Working times have two paths of their own: one for a timed span
 * and one for a run of whole days. Callers group consecutive full days with mergeable before they
 * pass the run to fromWorkingTimes. Absences use the caption Absence from the Absence2iCal group
 * as their summary.
 */
package de.norvovex.modules.ical;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.collab.icalendar.Event;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.entity.entities.WorkingTimeBitSnapshot;
import de.norvovex.entity.entities.WorkingTimeSnapshot;

import java.util.List;

import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Uid;

/**
 * Makes the iCalendar events of time entries, meetings and working times. An event's UID is made
 * from the document type and key (for an absence its employee and times), so a later message about
 * the same document (a change or a cancellation) refers to the same event.
 */
public class Events {

  /**
   * The event of a time entry (appointment): Date to DateEnd (Date alone if no end), the entry's
   * Name as summary, its Location.
   */
  public static Event fromTimeEntry( Document timeEntry, Application application ) {
    // Date, DateEnd and EntryId name the fields the shared builder reads; a null Name becomes an
    // empty summary there.
    return event( timeEntry, timeEntry.stringValue( "Name" ), "Date", "DateEnd", "EntryId" );
  }


  /**
   * The event of a meeting: Start to End, its Title as summary, its Location.
   */
  public static Event fromMeeting( Document meeting, Application application ) {
    return event( meeting, meeting.stringValue( "Title" ), "Start", "End", "Id" );
  }


  /**
   * The event of one booked time span of a working time (an absence for part of a day).
   */
  public static Event fromWorkingTime( WorkingTimeBitSnapshot timeBit, Application application ) {
    // The span keeps its clock times, so this is a timed event and not an all-day one.
    VEvent vEvent = new VEvent( new net.fortuna.ical4j.model.DateTime( timeBit.getStart().getTime() ),
      new net.fortuna.ical4j.model.DateTime( timeBit.getEnd().getTime() ), summary( application ) );
    // Start and end enter the UID as epoch milliseconds, so employee E with a span from 1000 to
    // 2000 gets WorkingTime-E-1000-2000; the same employee and times always give the same UID.
    vEvent.getProperties().add( new Uid( "WorkingTime-" + timeBit.getWorkingTime().getEmployee() + "-"
      + timeBit.getStart().getTime().getTime() + "-" + timeBit.getEnd().getTime().getTime() ) );
    return new Event( vEvent );
  }


  /**
   * One all-day event over consecutive full days of absence, from the first day to the day after
   * the last (the end of an all-day event is exclusive).
   */
  public static Event fromWorkingTimes( List<WorkingTimeSnapshot> days, Application application ) {
    // The list must be non-empty and ordered by date, as mergeable builds it; an empty list makes
    // get(0) throw IndexOutOfBoundsException.
    PureDate first = days.get( 0 ).getDate();
    PureDate last = days.get( days.size() - 1 ).getDate();
    // Date instead of DateTime makes the event all-day; a run of three days starting on day D ends
    // on D plus 3.
    VEvent vEvent = new VEvent( new net.fortuna.ical4j.model.Date( first.getTime() ),
      new net.fortuna.ical4j.model.Date( last.addDays( 1 ).getTime() ), summary( application ) );
    // The UID holds the first and last day as PureDate prints them, so a run that grows or shrinks
    // for the same employee gets a different UID.
    vEvent.getProperties().add( new Uid( "WorkingTime-" + days.get( 0 ).getEmployee() + "-" + first + "-" + last ) );
    return new Event( vEvent );
  }


  /**
   * True if the full day can join the run that ends with the previous day: it is the next day of
   * the same employee.
   */
  public static boolean mergeable( Application application, WorkingTimeSnapshot workingTime, WorkingTimeSnapshot previous ) {
    // compare returning 0 means the dates are equal, so previous plus one day must be exactly this
    // day; Objects.equals also matches two null employees.
    return previous.getDate().addDays( 1 ).compare( workingTime.getDate() ) == 0
      && java.util.Objects.equals( previous.getEmployee(), workingTime.getEmployee() );
  }


  /**
   * All absences share one caption, so the summary never says which kind of absence it is.
   */
  private static String summary( Application application ) {
    return application.getCaption( "Absence2iCal", "Absence" );
  }


  /**
   * The three field names tell the builder where start, end and key are kept, so the time-entry
   * and meeting builders can both use it.
   */
  private static Event event( Document document, String summary, String startField, String endField, String idField ) {
    DateTime start = document.dateTimeValue( startField );
    // Without an end value the end falls back to the start, which gives an event of zero length.
    DateTime end = document.hasValue( endField ) && !document.getValue( endField ).isNull()
      ? document.dateTimeValue( endField ) : start;
    VEvent vEvent = new VEvent( new net.fortuna.ical4j.model.DateTime( start.getTime() ),
      new net.fortuna.ical4j.model.DateTime( end.getTime() ), summary == null ? "" : summary );
    // An empty key falls back to the document's own id; a document of type T whose key is 42 gets
    // the UID T-42.
    String id = document.hasValue( idField ) && !document.getValue( idField ).isNull()
      ? document.stringValue( idField ) : document.getId();
    vEvent.getProperties().add( new Uid( document.getType() + "-" + id ) );
    // Location is added only when set, so a missing location leaves the property out instead of
    // adding an empty one.
    if ( document.hasValue( "Location" ) && !document.getValue( "Location" ).isNull() ) {
      vEvent.getProperties().add( new Location( document.stringValue( "Location" ) ) );
    }
    return new Event( vEvent );
  }
}

/*
 * Holds one time tracker entry as a TimePeriod plus the data booked with it, and provides the time
 * arithmetic the tracker needs: hours, opening and closing, overlap tests, cutting out other
 * periods and uniting entries. The constructor decides once whether an entry is hours-only, and
 * most methods branch on that flag. Hours-only entries sit at midnight with start equal to end and
 * keep their hours in duration; timed entries take their hours from start and end. The class
 * stores its own DateTime copies on construction, copying and cutting, so entries made here don't
 * share a mutable DateTime with their source.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.util.TimeTrackerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One time tracker entry: a period of a type (job, presence, custom) and a name (job key,
 * presence kind, custom name) on one day, with the data booked with it.
 * <p>
 * An entry is either timed (start and end) or hours-only (a duration on the day, without start
 * and end). An hours-only entry lies on midnight of its day with start equal to end, and its
 * hours come from the duration. A running entry is open: its end stays at its start until it is
 * closed.
 */
public class DependentTimePeriod extends TimePeriod implements TimeTrackerConstants {

  /**
   * Midnight of the entry's day; isUniteAble and equals compare entries by it.
   */
  private DateTime day;
  private boolean hoursOnly;
  /**
   * Hours of an hours-only entry; stays 0 for timed entries.
   */
  private double duration;
  private TTType type;
  private String name;
  private String note;
  private String internalNote;
  private String task;
  private String projectPath;
  private DocumentLink project;
  private String agendaId;
  private String employeeId;
  private Boolean nonProductive;
  private DocumentLink detail;
  private Boolean interruption;
  private DocumentLink collectionDocument;
  private DocumentLink customer;
  private DocumentLink occupation;
  private DocumentLink location;
  private DocumentLink contract;
  private DocumentLink costUnit;
  private Double planPercent;
  private byte mode;
  private DocumentLink invoice;
  private Double normalizedTime;
  /**
   * Running flag; while it is set, a timed entry's end equals its start.
   */
  private boolean open;
  private DocumentLink ticket;

  /**
   * Not set by the main constructor, so it starts as null; getAssessableTime hides the difference
   * between null and a Value holding null.
   */
  private Value assessableTime;
  private String subType;
  /**
   * Colours held as text; DayListView parses them as decimal integers to show them in hex.
   */
  private String color;
  private String bgColor;


  /**
   * Creates an entry. With start and end both null it is hours-only and duration gives its hours
   * (null counts as 0). Otherwise duration is ignored and the hours come from start and end; a
   * missing end is taken as the start.
   *
   * @param day day of the entry; for a timed entry a null day is taken from start
   */
  public DependentTimePeriod(
    DateTime day,
    DateTime start,
    DateTime end,
    Double duration,
    TTType type,
    String name,
    String note,
    String internalNote,
    String task,
    String projectPath,
    DocumentLink project,
    String agendaId,
    String employeeId,
    Boolean nonProductive,
    DocumentLink detail,
    Boolean interruption,
    DocumentLink collectionDocument,
    DocumentLink customer,
    DocumentLink occupation,
    DocumentLink location,
    DocumentLink contract,
    DocumentLink costUnit,
    Double planPercent,
    byte mode,
    DocumentLink invoice,
    Double normalizedTime,
    boolean open,
    DocumentLink ticket ) {

    // Start and end are worked out before any field is set. A day at 14:20 with no start or end
    // gives a period from midnight to midnight of that day.
    super( periodStart( day, start ), periodEnd( day, start, end ) );

    // A null start with a given end is not hours-only: periodStart puts the start at midnight of
    // day, so the period runs from midnight to that end.
    this.hoursOnly = ( start == null && end == null );
    // For a timed entry without a day, the day is taken from the start's date.
    this.day = midnight( day != null ? day : start );
    // A duration passed with a start or end is dropped, so timed entries always keep 0 here.
    this.duration = ( hoursOnly && duration != null ) ? duration.doubleValue() : 0;
    this.type = type;
    this.name = name;
    this.note = note;
    this.internalNote = internalNote;
    this.task = task;
    this.projectPath = projectPath;
    this.project = project;
    this.agendaId = agendaId;
    this.employeeId = employeeId;
    this.nonProductive = nonProductive;
    this.detail = detail;
    this.interruption = interruption;
    this.collectionDocument = collectionDocument;
    this.customer = customer;
    this.occupation = occupation;
    this.location = location;
    this.contract = contract;
    this.costUnit = costUnit;
    this.planPercent = planPercent;
    this.mode = mode;
    this.invoice = invoice;
    this.normalizedTime = normalizedTime;
    this.open = open;
    this.ticket = ticket;
  }


  /**
   * Copy with all data; the copy shares no DateTime with the original.
   */
  public DependentTimePeriod( DependentTimePeriod other ) {

    // Start, end and day get fresh DateTimes; links, Values and strings are shared with the
    // original.
    super( new DateTime( other.getStart() ), new DateTime( other.getEnd() ) );

    this.day = new DateTime( other.day );
    this.hoursOnly = other.hoursOnly;
    this.duration = other.duration;
    this.type = other.type;
    this.name = other.name;
    this.note = other.note;
    this.internalNote = other.internalNote;
    this.task = other.task;
    this.projectPath = other.projectPath;
    this.project = other.project;
    this.agendaId = other.agendaId;
    this.employeeId = other.employeeId;
    this.nonProductive = other.nonProductive;
    this.detail = other.detail;
    this.interruption = other.interruption;
    this.collectionDocument = other.collectionDocument;
    this.customer = other.customer;
    this.occupation = other.occupation;
    this.location = other.location;
    this.contract = other.contract;
    this.costUnit = other.costUnit;
    this.planPercent = other.planPercent;
    this.mode = other.mode;
    this.invoice = other.invoice;
    this.normalizedTime = other.normalizedTime;
    this.open = other.open;
    this.ticket = other.ticket;
    // Fields the main constructor never sets are copied as well, so a copy keeps its colours and
    // assessable time.
    this.assessableTime = other.assessableTime;
    this.subType = other.subType;
    this.color = other.color;
    this.bgColor = other.bgColor;
  }


  /**
   * Returns a new DateTime with hour, minute, second and millisecond zeroed, leaving the argument
   * unchanged; null gives null.
   */
  private static DateTime midnight( DateTime time ) {
    if( time == null )
      return null;
    DateTime result = new DateTime( time );
    result.set( java.util.Calendar.HOUR_OF_DAY, 0 );
    result.set( java.util.Calendar.MINUTE, 0 );
    result.set( java.util.Calendar.SECOND, 0 );
    result.set( java.util.Calendar.MILLISECOND, 0 );
    return result;
  }


  private static DateTime periodStart( DateTime day, DateTime start ) {
    if( start != null )
      return new DateTime( start );
    return midnight( day );
  }


  /**
   * Falls back from end to start, which gives a zero-length period, and then to midnight of day.
   */
  private static DateTime periodEnd( DateTime day, DateTime start, DateTime end ) {
    if( end != null )
      return new DateTime( end );
    if( start != null )
      return new DateTime( start );
    return midnight( day );
  }


  // ---------------------------------------------------------------------------------------------
  // identity

  public DateTime getDay() {
    return day;
  }


  public TTType getType() {
    return type;
  }


  public String getName() {
    return name;
  }


  public boolean isHoursOnly() {
    return hoursOnly;
  }


  // ---------------------------------------------------------------------------------------------
  // time

  /**
   * Hours of the entry: the duration of an hours-only entry, else the time from start to end.
   */
  @Override
  public double getHours() {
    // By default an hours-only entry counts with its duration.
    return getHours( true );
  }


  /**
   * With useDuration false, an hours-only entry counts with the length of its (empty) period,
   * that is 0; a cut piece of an entry then counts only with its own length.
   */
  public double getHours( boolean useDuration ) {
    // For an hours-only entry of 2.5h, getHours() gives 2.5 and getHours(false) gives 0. A timed
    // 8:00 to 9:30 entry gives 1.5 either way.
    if( hoursOnly && useDuration )
      return duration;
    return super.getHours();
  }


  /**
   * Sets the hours of an hours-only entry. A timed entry keeps its start and gets its end moved.
   */
  public void setTimeInHours( double hours ) {
    // The minutes are rounded, e.g. 1.25h gives 75 minutes and 0.01h gives 0.6, rounded to 1
    // minute.
    if( hoursOnly ) {
      duration = hours;
    }
    else {
      DateTime end = new DateTime( getStart() );
      end.add( java.util.Calendar.MINUTE, (int) Math.round( hours * 60 ) );
      setEnd( end );
    }
  }


  /**
   * Hours as set on a colored piece; for an hours-only entry they become its duration.
   */
  public void setIndustrialHours( double hours ) {
    // Timed entries are left unchanged.
    if( hoursOnly )
      duration = hours;
  }


  public boolean isOpen() {
    return open;
  }


  /**
   * Marks the entry as running. Its end is put back to its start until it is closed.
   */
  public void open() {
    // An hours-only entry only gets the flag set; its duration and midnight period stay as they
    // are.
    open = true;
    if( ! hoursOnly )
      setEnd( new DateTime( getStart() ) );
  }


  /**
   * Stops a running entry at end. An end before the start closes it with no length.
   */
  public void close( DateTime end ) {
    open = false;
    // A null end also closes the entry with no length.
    if( end == null || end.compare( getStart() ) == -1 )
      setEnd( new DateTime( getStart() ) );
    else
      setEnd( new DateTime( end ) );
  }


  /**
   * True when this entry starts before time.
   */
  public boolean isBefore( DateTime time ) {
    return getStart().compare( time ) == -1;
  }


  /**
   * True when both periods share time of some length; touching ends do not count.
   */
  public boolean trueOverlap( TimePeriod other ) {
    if( other == null )
      return false;
    // Both comparisons are strict, so 8:00 to 9:00 and 9:00 to 10:00 don't overlap, since 9:00 is
    // not before 9:00.
    return getStart().compare( other.getEnd() ) == -1 &&
           other.getStart().compare( getEnd() ) == -1;
  }


  /**
   * Like trueOverlap, but a running entry reaches on without end: it overlaps every period that
   * ends after its start.
   */
  public boolean overlapDependent( TimePeriod other ) {
    if( other == null )
      return false;
    // Only the other period's end matters, so even a period lying wholly after the start overlaps
    // a running entry.
    if( open )
      return getStart().compare( other.getEnd() ) == -1;
    return trueOverlap( other );
  }


  /**
   * True overlap of two entries of the same day. Hours-only entries have no place on the day and
   * overlap nothing.
   */
  public boolean trueOverlapDependent( DependentTimePeriod other ) {
    if( other == null || hoursOnly || other.hoursOnly )
      return false;
    return trueOverlap( other );
  }


  /**
   * The part of this period that lies within other, or null when they do not overlap.
   */
  public TimePeriod cut( TimePeriod other ) {
    if( ! trueOverlap( other ) )
      return null;
    // The later start and the earlier end, e.g. 8:00 to 12:00 cut by 10:00 to 14:00 gives 10:00 to
    // 12:00.
    DateTime start = getStart().compare( other.getStart() ) == 1 ? getStart() : other.getStart();
    DateTime end = getEnd().compare( other.getEnd() ) == -1 ? getEnd() : other.getEnd();
    return new TimePeriod( new DateTime( start ), new DateTime( end ) );
  }


  /**
   * The parts of this entry outside other: none, the part before, the part after, or both. Each
   * part keeps the entry's data; an assessable time is shared out by the length of the parts and
   * capped by the time tracker's maximum.
   */
  public DependentTimePeriod[] cutOutDependent( TimePeriod other, TimeTrackerBase base ) {

    List<DependentTimePeriod> parts = new ArrayList<DependentTimePeriod>();
    if( ! trueOverlap( other ) ) {
      // Without overlap, the result is a single copy of the whole entry.
      parts.add( new DependentTimePeriod( this ) );
    }
    else {
      // The hours are measured before cutting, so the parts' shares of the assessable time add up
      // to less than the whole when a middle piece is cut out.
      double hours = getHours( false );
      // 8:00 to 12:00 minus 9:00 to 10:00 gives 8:00 to 9:00 and 10:00 to 12:00; a period covering
      // the whole entry leaves no parts.
      if( getStart().compare( other.getStart() ) == -1 ) {
        DependentTimePeriod before = new DependentTimePeriod( this );
        before.setEnd( new DateTime( other.getStart() ) );
        parts.add( before );
      }
      if( other.getEnd().compare( getEnd() ) == -1 ) {
        DependentTimePeriod after = new DependentTimePeriod( this );
        after.setStart( new DateTime( other.getEnd() ) );
        parts.add( after );
      }
      // The hours > 0 test prevents a division by zero for entries of no length.
      if( assessableTime != null && ! assessableTime.isNull() && hours > 0 ) {
        for( DependentTimePeriod part : parts ) {
          // Each part gets the assessable time in proportion to its length: 4.0 on a 4h entry with
          // parts of 1h and 2h gives 1.0 and 2.0, and the cut hour's share is dropped.
          Value share = new Value( assessableTime.doubleValue() * part.getHours( false ) / hours );
          part.setAssessableTime( base == null ? share : TimeTrackerUtils.capTime( share, base ) );
        }
      }
    }
    return parts.toArray( new DependentTimePeriod[ parts.size() ] );
  }


  // ---------------------------------------------------------------------------------------------
  // uniting

  /**
   * Two hours-only entries can be united when they are of the same type and name on the same
   * day and carry the same notes and links.
   */
  public boolean isUniteAble( DependentTimePeriod other ) {
    // Both entries must be hours-only, so a timed entry never unites through this path.
    return other != null &&
           hoursOnly && other.hoursOnly &&
           sameKind( other ) &&
           day.compare( other.day ) == 0;
  }


  /**
   * Merges other into this entry when possible and tells whether it did. Hours-only entries add
   * their hours, and their assessable times when both have one (see isUniteAble). Closed timed entries of the same kind that overlap or touch
   * become one entry from the earlier start to the later end.
   */
  public boolean uniteWith( DependentTimePeriod other ) {

    // An entry is never united with itself, which would double its duration.
    if( other == null || other == this )
      return false;

    // When only one side is hours-only, isUniteAble fails and nothing changes.
    if( hoursOnly || other.hoursOnly ) {
      if( ! isUniteAble( other ) )
        return false;
      duration += other.duration;
      // The assessable times are added only when both are set; otherwise this entry keeps its own.
      if( assessableTime != null && other.assessableTime != null &&
          ! assessableTime.isNull() && ! other.assessableTime.isNull() )
        assessableTime = new Value( assessableTime.doubleValue() + other.assessableTime.doubleValue() );
      return true;
    }

    // Running entries never unite, since their end is not final.
    if( open || other.open || ! sameKind( other ) )
      return false;

    // overlapping or touching
    if( getStart().compare( other.getEnd() ) == 1 || other.getStart().compare( getEnd() ) == 1 )
      return false;

    // Touching entries join: 8:00 to 9:00 and 9:00 to 10:00 become 8:00 to 10:00, while 8:00 to
    // 9:00 and 9:30 to 10:00 stay apart.
    if( other.getStart().compare( getStart() ) == -1 )
      setStart( new DateTime( other.getStart() ) );
    if( other.getEnd().compare( getEnd() ) == 1 )
      setEnd( new DateTime( other.getEnd() ) );
    if( assessableTime != null && other.assessableTime != null &&
        ! assessableTime.isNull() && ! other.assessableTime.isNull() )
      assessableTime = new Value( assessableTime.doubleValue() + other.assessableTime.doubleValue() );
    return true;
  }


  private boolean sameKind( DependentTimePeriod other ) {
    // Type, name, notes and links must match, with null equal only to null; colours, sub-type,
    // assessable time and the other booked data are not compared.
    return type == other.type &&
           equal( name, other.name ) &&
           equal( note, other.note ) &&
           equal( internalNote, other.internalNote ) &&
           equal( contract, other.contract ) &&
           equal( costUnit, other.costUnit ) &&
           equal( occupation, other.occupation ) &&
           equal( location, other.location ) &&
           equal( customer, other.customer );
  }


  private static boolean equal( Object a, Object b ) {
    return a == null ? b == null : a.equals( b );
  }


  // ---------------------------------------------------------------------------------------------
  // booked data

  public String getNote() {
    return note;
  }


  public void setNote( String note ) {
    this.note = note;
  }


  public String getInternalNote() {
    return internalNote;
  }


  public DocumentLink getCustomer() {
    return customer;
  }


  public DocumentLink getOccupation() {
    return occupation;
  }


  public void setOccupation( DocumentLink occupation ) {
    this.occupation = occupation;
  }


  public DocumentLink getLocation() {
    return location;
  }


  public void setLocation( DocumentLink location ) {
    this.location = location;
  }


  public void setInternalNote( String internalNote ) {
    this.internalNote = internalNote;
  }


  public DocumentLink getContract() {
    return contract;
  }


  public DocumentLink getCostUnit() {
    return costUnit;
  }


  public DocumentLink getInvoice() {
    return invoice;
  }


  public byte getMode() {
    return mode;
  }


  public String getSubType() {
    return subType;
  }


  public void setSubType( String subType ) {
    this.subType = subType;
  }


  /**
   * Assessable (billable) time; a Value holding null when none is set.
   */
  public Value getAssessableTime() {
    return assessableTime == null ? new Value( (byte) 2 ) : assessableTime;
  }


  public void setAssessableTime( Value assessableTime ) {
    this.assessableTime = assessableTime;
  }


  public String getColor() {
    return color;
  }


  public void setColor( String color ) {
    this.color = color;
  }


  public String getBGColor() {
    return bgColor;
  }


  public void setBGColor( String bgColor ) {
    this.bgColor = bgColor;
  }


  // ---------------------------------------------------------------------------------------------

  /**
   * Equal entries have the same type, name, note, day, start and end, hours and running state.
   */
  @Override
  public boolean equals( Object object ) {
    if( ! ( object instanceof DependentTimePeriod ) )
      return false;
    DependentTimePeriod other = (DependentTimePeriod) object;
    // Duration is compared exactly as a double; assessable time and colours play no part.
    return sameKind( other ) &&
           hoursOnly == other.hoursOnly &&
           open == other.open &&
           day.compare( other.day ) == 0 &&
           getStart().compare( other.getStart() ) == 0 &&
           getEnd().compare( other.getEnd() ) == 0 &&
           duration == other.duration;
  }


  @Override
  public int hashCode() {
    // Uses only type and name, which equals also requires, so equal entries always share a hash
    // code.
    return ( type == null ? 0 : type.hashCode() ) * 31 + ( name == null ? 0 : name.hashCode() );
  }


  @Override
  public String toString() {
    // An hours-only entry shows its day and hours, a timed entry its start and end, and a running
    // entry "..." in place of the end.
    String text = type + " " + name + " ";
    if( hoursOnly )
      text += day + " " + duration + "h";
    else
      text += getStart() + " - " + ( open ? "..." : "" + getEnd() );
    if( note != null && note.length() != 0 )
      text += " (" + note + ")";
    return text;
  }

}

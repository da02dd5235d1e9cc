/*
 * Builds an editable grid of the time tracker's days and their entries, and takes the user's edits
 * back into the tracker. install fills the view's document with one field per entry attribute,
 * keyed "<day>_<position>". It keeps an unchanged copy of each entry in shown and an in-memory
 * document per entry in entryDocuments. storeFieldValues later compares the fields with those
 * copies, swaps changed entries through the tracker's checks, adds filled new rows and rebuilds
 * the list. The expand flags and newRows are only read by install, so callers set them and then
 * call reinstall.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.WorkingTimeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of the time tracker's days with their entries, one row per entry, and empty rows for
 * new entries. Its actions are handled by DayListActions.
 * <p>
 * Field names carry the day index and the row: Field_What_, Field_From_, Field_To_,
 * Field_Duration_, Field_Note_, Field_Occupation_, Field_Location_, Field_Customer_,
 * Field_Contract_, Field_CostUnit_, Field_InternalNote_ and Field_Select_ followed by "&lt;day&gt;_&lt;position&gt;" for the entries, and Field_NewWhat_,
 * Field_NewFrom_, Field_NewTo_, Field_NewDuration_, Field_NewNote_, Field_NewOccupation_ and
 * Field_NewLocation_ followed by "&lt;day&gt;_&lt;row&gt;" for the new rows. "What" is a job (by
 * its name or key, see jobIds) or a presence kind, or "Break". From and To are times of day
 * (HH:mm); without them Duration gives hours-only time.
 */
public class DayListView extends View implements TimeTrackerConstants {

  /**
   * Datastore of the in-memory entry documents, and their type.
   */
  public static final String MEMORY = "Memory";
  /**
   * Type given to every in-memory entry document that install stores in the MEMORY datastore.
   */
  public static final String ENTRY_TYPE = "TimeTrackerEntry";

  /**
   * Job keys by the texts a user may type for the job: display name, display name without
   * spaces, and the key itself.
   */
  public Map<String, String> jobIds = new HashMap<String, String>();

  /**
   * Time tracker that supplies the days, bookable jobs, colour pieces and the delete and modify
   * checks; install reads it, so it must be set before install runs.
   */
  private TimeTrackerBase base;

  /**
   * Which optional columns install lays out; only occupation is on at first. Customer, contract,
   * cost unit and internal note exist only on entry rows, never on new rows.
   */
  private boolean expandLocation = false;
  private boolean expandOccupation = true;
  private boolean expandCustomer = false;
  private boolean expandContract = false;
  private boolean expandCostUnit = false;
  private boolean expandInternalNote = false;

  /**
   * Empty rows laid out under each day; fewerNewRows never takes it below 1.
   */
  private int newRows = 1;

  /**
   * Entries as shown, by "&lt;day&gt;_&lt;position&gt;", to find what the user changed.
   */
  private Map<String, DependentTimePeriod> shown = new HashMap<String, DependentTimePeriod>();

  /**
   * In-memory entry documents (Deletable, DayIndex, EntryIndex, IsNewEntry, What) by
   * "&lt;day&gt;_&lt;position&gt;". They are kept in the datastore MEMORY (never saved to the
   * application's datastore), so that links to them resolve, as the selection and
   * CurrentlyOpenedEntry need.
   */
  private Map<String, Document> entryDocuments = new HashMap<String, Document>();


  /**
   * install comes last because it reads base and needs the action listener already set for the
   * buttons it adds.
   */
  public DayListView( TimeTrackerBase base ) {
    super( base.getApplication() );
    this.base = base;
    setName( "DayListView" );
    setActionListener( new DayListActions( base, this ) );
    install();
  }


  // ---------------------------------------------------------------------------------------------
  // layout

  private void addValue( Document document, String name, Value value ) {
    // Sets the field when it exists and adds it otherwise, so a rebuild can reuse a document. A
    // failing field is logged and the rest of the list is still built.
    try {
      if( document.has( name ) )
        document.setValue( name, value );
      else
        document.addValue( name, value, false );
    }
    catch( Exception ex ) {
      application.log( ex );
    }
  }


  /**
   * Zero-padded hour and minute, e.g. 9:05 gives "09:05". isChanged and storeFieldValues rebuild
   * the shown text with this same method, so display and comparison must stay identical.
   */
  private static String time( DateTime time ) {
    int hour = time.get( java.util.Calendar.HOUR_OF_DAY );
    int minute = time.get( java.util.Calendar.MINUTE );
    return ( hour < 10 ? "0" : "" ) + hour + ":" + ( minute < 10 ? "0" : "" ) + minute;
  }


  /**
   * Rounds to two decimals, e.g. 1.666 gives 166.6, rounded 167, then "1.67"; whole hours show as
   * "8.0". Changed-field detection compares against exactly this text.
   */
  private static String hours( double hours ) {
    return String.valueOf( Math.round( hours * 100 ) / 100.0 );
  }


  /**
   * Text shown for the name of an entry: the job's display name, or the presence kind.
   */
  private String whatOf( DependentTimePeriod period ) {
    // A job entry holds the job key as its name; the job is looked up for its display name, and
    // when no job is found the raw name is shown.
    if( period.getType() == TTType.JOB ) {
      Document job = base.getJobInternal( base.getJobIndexInternal( period.getName() ) );
      if( job != null )
        return job.getDisplayName();
    }
    return period.getName();
  }


  /**
   * Rebuilds jobIds and the "TimeTracker_What" choice list together, so typed and chosen texts
   * resolve the same way. Each job is entered under three texts: "Project A", "ProjectA" and its
   * key all map to the key.
   */
  private void fillChoices() {

    // Cleared first so jobs that are no longer bookable stop resolving as jobs.
    jobIds.clear();
    ValueList whats = new ValueListImpl( application );
    for( Document job : base.getBookableJobs() ) {
      String key = job.stringValue( "Job" );
      String name = job.getDisplayName();
      jobIds.put( name, key );
      jobIds.put( name.replace( " ", "" ), key );
      jobIds.put( key, key );
      whats.add( new Value( name ) );
    }
    // Only presence kinds that are neither scheduled nor applied for, and that the tracker allows
    // tracking of, are offered.
    for( WorkingTimeType presence : WorkingTimeType.values() ) {
      if( ! presence.isScheduled() && ! presence.isAppliedFor() &&
          base.checkAllowTrackingOfPresence( presence.getName() ) )
        whats.add( new Value( presence.getName() ) );
    }
    // "Break" is always the last choice; typeOf turns it into a custom entry unless the model
    // knows the name.
    whats.add( new Value( "Break" ) );
    application.getCollectionManager().setCollection( "TimeTracker_What", whats );
  }


  /**
   * Builds the list from the days of the time tracker.
   */
  protected void install() {

    // All per-install state is dropped because ids are positions that restart at 0 on every build.
    // Stale entries would otherwise sit under ids that now mean other entries.
    clear();
    shown.clear();
    entryDocuments.clear();
    Document document = getDocument();
    // The document is emptied so fields of removed entries and dropped new rows vanish. The
    // new-row loop in storeFieldValues stops only at the first missing Field_NewWhat_, so leftover
    // fields would be read as rows.
    document.clear();
    document.setType( "DayListView" );
    fillChoices();

    // Single row counter across all days: each day takes one header row, one row per entry and
    // newRows empty rows.
    int row = 0;
    for( int d = 0; d < base.dayCount(); d++ ) {

      Day day = base.getDay( d );
      int x = 0;
      // The current day's header is marked with "> ".
      addLabel( new Geometry( 1, 1, x++, row ),
        ( d == base.getCurrentDay() ? "> " : "" ) + new Value( day.getDay(), (byte) 4 ).toString() );
      addLabel( new Geometry( 1, 1, x++, row ),
        application.getCaption( "TimeTracker", "Presence" ) + " " + hours( day.getTotal( TTType.PRESENCE ) ) + "h, " +
        application.getCaption( "TimeTracker", "Jobs" ) + " " + hours( day.getTotal( TTType.JOB ) ) + "h" );
      // The event names carry the day index d, so a handler can tell which day's button was
      // pressed.
      addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Select day" ),
        null, null, "actionEvent:CurrentDay_" + d );
      addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Copy day" ),
        null, null, "actionEvent:CopyDay_" + d );
      addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Check day" ),
        null, null, "actionEvent:CheckDay_" + d );
      row++;

      List<DependentTimePeriod> entries = day.getEntries();
      for( int p = 0; p < entries.size(); p++ ) {
        DependentTimePeriod period = entries.get( p );
        String id = d + "_" + p;
        // A copy is kept as the baseline, so later changes to the tracker's own entry object don't
        // alter what the fields are compared with.
        shown.put( id, new DependentTimePeriod( period ) );

        // Every build starts with all ticks cleared.
        addValue( document, "Field_Select_" + id, new Value( false ) );
        addValue( document, "Field_What_" + id, new Value( whatOf( period ) ) );
        document.setProperty( "Field_What_" + id, "Collection", new Value( "TimeTracker_What" ) );
        document.setProperty( "Field_What_" + id, "OnConfirm", new Value( "actionEvent:OnConfirm_" + id ) );
        // Hours-only entries show no From and To. A running entry shows no To, since its end
        // equals its start until it is closed.
        addValue( document, "Field_From_" + id,
          new Value( period.isHoursOnly() ? "" : time( period.getStart() ) ) );
        addValue( document, "Field_To_" + id,
          new Value( period.isHoursOnly() || period.isOpen() ? "" : time( period.getEnd() ) ) );
        addValue( document, "Field_Duration_" + id, new Value( hours( period.getHours() ) ) );
        addValue( document, "Field_Note_" + id, new Value( period.getNote() == null ? "" : period.getNote() ) );
        addValue( document, "Field_Occupation_" + id, period.getOccupation() == null
          ? new Value( (byte) 8 ) : new Value( period.getOccupation() ) );
        addValue( document, "Field_Location_" + id, period.getLocation() == null
          ? new Value( (byte) 8 ) : new Value( period.getLocation() ) );
        addValue( document, "Field_Customer_" + id, period.getCustomer() == null
          ? new Value( (byte) 8 ) : new Value( period.getCustomer() ) );
        addValue( document, "Field_Contract_" + id, period.getContract() == null
          ? new Value( (byte) 8 ) : new Value( period.getContract() ) );
        addValue( document, "Field_CostUnit_" + id, period.getCostUnit() == null
          ? new Value( (byte) 8 ) : new Value( period.getCostUnit() ) );
        addValue( document, "Field_InternalNote_" + id,
          new Value( period.getInternalNote() == null ? "" : period.getInternalNote() ) );

        // Entry columns start at the left edge. The optional columns follow in a fixed order, each
        // only when its flag is set.
        x = 0;
        addField( new Geometry( 1, 1, x++, row ), "Field_Select_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_What_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_From_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_To_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_Duration_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_Note_" + id );
        if( expandOccupation )
          addField( new Geometry( 1, 1, x++, row ), "Field_Occupation_" + id );
        if( expandLocation )
          addField( new Geometry( 1, 1, x++, row ), "Field_Location_" + id );
        if( expandCustomer )
          addField( new Geometry( 1, 1, x++, row ), "Field_Customer_" + id );
        if( expandContract )
          addField( new Geometry( 1, 1, x++, row ), "Field_Contract_" + id );
        if( expandCostUnit )
          addField( new Geometry( 1, 1, x++, row ), "Field_CostUnit_" + id );
        if( expandInternalNote )
          addField( new Geometry( 1, 1, x++, row ), "Field_InternalNote_" + id );
        // The colour rules' pieces of the entry: their text and background colours (kept as decimal
        // text) and hours.
        String colors = "";
        // Each colour piece adds its colours and hours. Colours are held as decimal text and shown
        // in hex, e.g. "16711680" gives " #FF0000", so a piece with both colours reads like "
        // #FF0000 bg #FFFFFF 1.5h".
        for( DependentTimePeriod part : base.colorize( period, day ) ) {
          String color = ( part.getColor() == null ? ""
            : String.format( " #%06X", Integer.valueOf( part.getColor() ) ) ) + ( part.getBGColor() == null ? ""
            : String.format( " bg #%06X", Integer.valueOf( part.getBGColor() ) ) );
          if( color.length() > 0 )
            colors += color + " " + hours( part.getHours( false ) ) + "h";
        }
        // The label appears only when some piece has a colour or the entry runs; for a running
        // entry the "running" caption replaces the colour text.
        if( colors.length() > 0 || period.isOpen() )
          addLabel( new Geometry( 1, 1, x++, row ), period.isOpen()
            ? application.getCaption( "TimeTracker", "running" ) : colors.trim() );
        addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "Application", "Delete" ),
          null, null, "actionEvent:RequestDelete_" + id );
        row++;

        // The id starts with this view's identity hash, so documents of different views normally
        // get different ids in the shared MEMORY datastore.
        Document entry = new Document( application );
        entry.setType( ENTRY_TYPE );
        entry.setId( System.identityHashCode( this ) + "_" + id );
        // Whether the entry may be deleted is decided once here, at build time.
        addValue( entry, "Deletable", new Value( base.isDeleteAble( period ) == OP_OK ) );
        // DayIndex and EntryIndex let removeEntries turn a selected document back into the
        // "<day>_<position>" key of shown.
        addValue( entry, "DayIndex", new Value( d ) );
        addValue( entry, "EntryIndex", new Value( p ) );
        addValue( entry, "IsNewEntry", new Value( false ) );
        addValue( entry, "What", new Value( whatOf( period ) ) );
        try {
          // A store failure is only logged; the document is still registered in entryDocuments
          // below.
          application.getDatastore( MEMORY ).store( entry, false );
        }
        catch( Exception ex ) {
          application.log( ex );
        }
        entryDocuments.put( id, entry );
      }

      // New-row ids use the same "<day>_<n>" pattern as entries, with n from 0 to newRows-1, but
      // sit under different field names.
      for( int n = 0; n < newRows; n++ ) {
        String id = d + "_" + n;
        addValue( document, "Field_NewWhat_" + id, new Value( "" ) );
        document.setProperty( "Field_NewWhat_" + id, "Collection", new Value( "TimeTracker_What" ) );
        document.setProperty( "Field_NewWhat_" + id, "OnConfirm", new Value( "actionEvent:OnConfirm_" + id ) );
        addValue( document, "Field_NewFrom_" + id, new Value( "" ) );
        addValue( document, "Field_NewTo_" + id, new Value( "" ) );
        addValue( document, "Field_NewDuration_" + id, new Value( "" ) );
        addValue( document, "Field_NewNote_" + id, new Value( "" ) );
        // New rows offer only occupation and location besides the basic fields.
        addValue( document, "Field_NewOccupation_" + id, new Value( (byte) 8 ) );
        addValue( document, "Field_NewLocation_" + id, new Value( (byte) 8 ) );

        // New rows start at column 1 because they have no select box, so their What lines up with
        // the entries' What column.
        x = 1;
        addField( new Geometry( 1, 1, x++, row ), "Field_NewWhat_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_NewFrom_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_NewTo_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_NewDuration_" + id );
        addField( new Geometry( 1, 1, x++, row ), "Field_NewNote_" + id );
        if( expandOccupation )
          addField( new Geometry( 1, 1, x++, row ), "Field_NewOccupation_" + id );
        if( expandLocation )
          addField( new Geometry( 1, 1, x++, row ), "Field_NewLocation_" + id );
        row++;
      }
    }

    // Two rows of global buttons follow all days.
    int x = 0;
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Come" ), null, null, "actionEvent:Come" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Leave" ), null, null, "actionEvent:Leave" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Come and go" ), null, null, "actionEvent:ComeAndGo" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "More rows" ), null, null, "actionEvent:MoreNewRows" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Fewer rows" ), null, null, "actionEvent:FewerNewRows" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Remove entries" ), null, null, "actionEvent:RemoveEntries" );
    row++;
    x = 0;
    // Each toggle sends the Collapse event while its column is shown and the Expand event
    // otherwise.
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Occupation" ), null, null,
      expandOccupation ? "actionEvent:OccupationCollapse" : "actionEvent:OccupationExpand" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Location" ), null, null,
      expandLocation ? "actionEvent:LocationCollapse" : "actionEvent:LocationExpand" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Customer" ), null, null,
      expandCustomer ? "actionEvent:CustomerCollapse" : "actionEvent:CustomerExpand" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "Contract" ), null, null,
      expandContract ? "actionEvent:ContractCollapse" : "actionEvent:ContractExpand" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "CostUnit" ), null, null,
      expandCostUnit ? "actionEvent:CostUnitCollapse" : "actionEvent:CostUnitExpand" );
    addButton( new Geometry( 1, 1, x++, row ), application.getCaption( "TimeTracker", "InternalNote" ), null, null,
      expandInternalNote ? "actionEvent:InternalNoteCollapse" : "actionEvent:InternalNoteExpand" );
  }


  /**
   * Builds the list again from the time tracker and shows it.
   */
  public void reinstall() {
    // Builds the grid and document again, then shows them; flag and row-count changes take effect
    // only through this.
    install();
    redisplay();
  }


  // ---------------------------------------------------------------------------------------------
  // storing

  private static String text( Document document, String field ) {
    // A missing or null field reads as "", and text is trimmed, so a field holding only spaces
    // counts as empty.
    if( ! document.hasValue( field ) || document.getValue( field ).isNull() )
      return "";
    String text = document.stringValue( field );
    return text == null ? "" : text.trim();
  }


  /**
   * A missing or null field gives null, which the entry constructor takes as no link.
   */
  private static DocumentLink link( Document document, String field ) {
    if( ! document.hasValue( field ) || document.getValue( field ).isNull() )
      return null;
    return document.documentLinkValue( field );
  }


  /**
   * Time of day "H:mm" (or "H") on day, or null for an empty text.
   *
   * @throws NumberFormatException for other text
   */
  private static DateTime timeOn( DateTime day, String text ) {
    // An empty text means the time was left open, and entryOf then derives it or treats the entry
    // as hours-only.
    if( text.length() == 0 )
      return null;
    String[] parts = text.split( ":" );
    // parseInt throws NumberFormatException for anything but digits, e.g. "7.30"; entryOf catches
    // it and reports it. A third part such as the seconds of "7:30:15" is ignored.
    int hour = Integer.parseInt( parts[ 0 ].trim() );
    int minute = parts.length > 1 ? Integer.parseInt( parts[ 1 ].trim() ) : 0;
    if( hour < 0 || hour > 24 || minute < 0 || minute > 59 )
      throw new NumberFormatException( text );
    DateTime time = new DateTime( day );
    // The time is day moved forward by the minutes, e.g. "7:30" adds 450, "7:5" adds 425, and "24"
    // adds 1440.
    time.add( java.util.Calendar.MINUTE, hour * 60 + minute );
    return time;
  }


  /**
   * Hours from "1.5", "1,5" or "1:30", or null for an empty text.
   *
   * @throws NumberFormatException for other text
   */
  private static Double hoursOf( String text ) {
    // An empty text means no duration; the caller then needs start and end, or reports an error.
    if( text.length() == 0 )
      return null;
    // Hours and minutes: "1:30" gives 1 + 30/60 = 1.5 and "2" gives 2.0.
    if( text.indexOf( ":" ) != -1 ) {
      String[] parts = text.split( ":" );
      return Double.valueOf( Integer.parseInt( parts[ 0 ].trim() ) +
        ( parts.length > 1 ? Integer.parseInt( parts[ 1 ].trim() ) : 0 ) / 60.0 );
    }
    // A decimal comma is accepted: "1,5" becomes "1.5". Any other text makes Double.valueOf throw
    // NumberFormatException.
    return Double.valueOf( text.replace( ',', '.' ) );
  }


  /**
   * Type of a "What" text: a known job, "Break", or else a presence kind.
   */
  private TTType typeOf( String what ) {
    // Jobs win over everything, so a job named "Break" is a job. Texts the model doesn't know,
    // other than "Break", all become presence entries.
    if( jobIds.containsKey( what ) || jobIds.containsKey( what.replace( " ", "" ) ) )
      return TTType.JOB;
    TTType type = base.getModel().getType( what );
    if( type != null )
      return type;
    if( what.equals( "Break" ) )
      return TTType.CUSTOM;
    return TTType.PRESENCE;
  }


  /**
   * The key is found by the same two lookups typeOf uses, exact text first and then without
   * spaces.
   */
  private String nameOf( String what, TTType type ) {
    if( type != TTType.JOB )
      return what;
    String key = jobIds.get( what );
    return key != null ? key : jobIds.get( what.replace( " ", "" ) );
  }


  /**
   * A new entry from the field texts, or null when what is empty. Wrong times are reported in the
   * time tracker's messages and give null.
   */
  private DependentTimePeriod entryOf(
    Day day, String what, String from, String to, String duration, String note,
    DocumentLink occupation, DocumentLink location, DocumentLink customer,
    String internalNote, DocumentLink contract, DocumentLink costUnit ) {

    // An empty What yields null without any message; this is how untouched new rows are skipped.
    if( what.length() == 0 )
      return null;
    TTType type = typeOf( what );
    String name = nameOf( what, type );
    try {
      DateTime start = timeOn( day.getDay(), from );
      DateTime end = timeOn( day.getDay(), to );
      Double hours = hoursOf( duration );
      // With From and a duration but no To, the end is derived, e.g. 8:00 and "1.5" give 90
      // minutes, ending at 9:30.
      if( start != null && end == null && hours != null ) {
        end = new DateTime( start );
        end.add( java.util.Calendar.MINUTE, (int) Math.round( hours.doubleValue() * 60 ) );
      }
      // With To and a duration but no From, the start is counted back, e.g. 17:00 and "2" give
      // 15:00.
      if( start == null && end != null && hours != null ) {
        start = new DateTime( end );
        start.add( java.util.Calendar.MINUTE, - (int) Math.round( hours.doubleValue() * 60 ) );
      }
      // This also catches a To without From or duration, since no start could be derived.
      if( start == null && hours == null ) {
        base.addMessage( day.getDay(), LogLevel.ERROR,
          TimeTrackerMessages.get( OP_NO_TIME_OR_DURATION ) );
        return null;
      }
      // An end equal to the start is accepted and gives a zero-length entry.
      if( start != null && end != null && end.compare( start ) == -1 ) {
        base.addMessage( day.getDay(), LogLevel.ERROR, TimeTrackerMessages.get( OP_END_BEFORE_START ) );
        return null;
      }
      // A start with neither end nor duration becomes a running entry. Only a start-less entry
      // gets the hours, which makes it hours-only, because with start null the end is null too by
      // now.
      boolean running = start != null && end == null;
      DependentTimePeriod period = new DependentTimePeriod(
        day.getDay(), start, running ? start : end, start == null ? hours : null, type, name,
        note.length() == 0 ? null : note, internalNote, null, null, null, null, null, null, null, null, null,
        customer, occupation, location, contract, costUnit, null, (byte) 0, null, null, false, null );
      if( running )
        period.open();
      return period;
    }
    catch( NumberFormatException ex ) {
      // The message carries the text that failed to parse.
      base.addMessage( day.getDay(), LogLevel.ERROR,
        new LocalizedString( "TimeTracker", "Invalid time or duration: $0", ex.getMessage() ) );
      return null;
    }
  }


  /**
   * Takes what the user entered in the list over into the time tracker: the entry deleteDay /
   * deleteId is removed (when not -1), changed entries are replaced (after the modify check), and
   * filled new rows are added (after the add check). Refusals go to the time tracker's messages.
   * When anything was taken over, the list is then built again (a selection made in it stays
   * otherwise).
   *
   * @param save save the time tracker afterwards
   */
  public static void storeFieldValues(
    TimeTrackerBase model,
    DayListView view,
    int deleteDay,
    int deleteId,
    boolean save ) {

    // All field texts come from the view's document, as laid out by its last install.
    Document document = view.getDocument();

    // Changes are only collected during the loop and applied after it, so every field is compared
    // against the entries as last built before any of them changes.
    List<DependentTimePeriod> removed = new ArrayList<DependentTimePeriod>();
    List<Integer> removedDays = new ArrayList<Integer>();
    List<DependentTimePeriod> added = new ArrayList<DependentTimePeriod>();
    List<DependentTimePeriod> replaced = new ArrayList<DependentTimePeriod>();
    // replaced and replacedDays run in step with added, index by index, so a refused replacement
    // can restore exactly its own old entry.
    List<Integer> replacedDays = new ArrayList<Integer>();

    for( Map.Entry<String, DependentTimePeriod> shownEntry : view.shown.entrySet() ) {

      String id = shownEntry.getKey();
      DependentTimePeriod old = shownEntry.getValue();
      // Splits the id at the underscore, e.g. "3_12" gives day 3, position 12.
      int dayIndex = Integer.parseInt( id.substring( 0, id.indexOf( "_" ) ) );
      int position = Integer.parseInt( id.substring( id.indexOf( "_" ) + 1 ) );
      // Days that no longer exist in the model are skipped.
      if( dayIndex >= model.dayCount() )
        continue;
      Day day = model.getDay( dayIndex );

      // The delete target is not checked for edits; anything typed into its fields is dropped.
      if( dayIndex == deleteDay && position == deleteId ) {
        byte status = model.isDeleteAble( old );
        if( status == OP_OK ) {
          removed.add( old );
          removedDays.add( Integer.valueOf( dayIndex ) );
        }
        else {
          model.addMessage( day.getDay(), LogLevel.ERROR, TimeTrackerMessages.get( status ) );
        }
        continue;
      }

      String what = text( document, "Field_What_" + id );
      String from = text( document, "Field_From_" + id );
      String to = text( document, "Field_To_" + id );
      String duration = text( document, "Field_Duration_" + id );
      String note = text( document, "Field_Note_" + id );
      DocumentLink occupation = link( document, "Field_Occupation_" + id );
      DocumentLink location = link( document, "Field_Location_" + id );
      DocumentLink customer = link( document, "Field_Customer_" + id );
      String internalNote = text( document, "Field_InternalNote_" + id );
      DocumentLink contract = link( document, "Field_Contract_" + id );
      DocumentLink costUnit = link( document, "Field_CostUnit_" + id );

      // Untouched entries go through no check at all. For a changed timed entry whose From and To
      // are as shown but whose duration differs, To is cleared. For example, 8:00 to 10:00 with
      // the duration changed to "3" becomes 8:00 plus 3h, ending at 11:00.
      if( ! view.isChanged( document, id, old ) )
        continue;

      // a changed duration of a timed entry moves its end
      if( ! old.isHoursOnly() && ! duration.equals( hours( old.getHours() ) ) &&
          from.equals( time( old.getStart() ) ) &&
          to.equals( old.isOpen() ? "" : time( old.getEnd() ) ) )
        to = "";

      // The modify check runs on the old entry; a refusal leaves it as it is and reports the
      // reason.
      byte status = model.isModifyAble( old );
      if( status != OP_OK ) {
        model.addMessage( day.getDay(), LogLevel.ERROR, TimeTrackerMessages.get( status ) );
        continue;
      }
      DependentTimePeriod entry = view.entryOf( day, what, from, to, duration, note, occupation, location, customer,
        internalNote.length() == 0 ? null : internalNote, contract, costUnit );
      // When entryOf gives null, because What was emptied or a time was wrong, the old entry
      // simply stays.
      if( entry != null ) {
        // The old assessable time is carried over, since the fields cannot edit it; a Value
        // holding null is stored as null.
        entry.setAssessableTime( old.getAssessableTime().isNull() ? null : old.getAssessableTime() );
        removed.add( old );
        removedDays.add( Integer.valueOf( dayIndex ) );
        added.add( entry );
        replaced.add( old );
        replacedDays.add( Integer.valueOf( dayIndex ) );
      }
    }

    // The old entries leave their days before the replacements are added.
    for( int i = 0; i < removed.size(); i++ )
      model.getDay( removedDays.get( i ).intValue() ).removeEntry( removed.get( i ) );

    for( int i = 0; i < added.size(); i++ ) {
      // Only replacements can fail here; the refused entry's old version is put back.
      if( model.add( added.get( i ) ) != OP_OK ) {
        // the changed entry is refused: the old one stays
        model.getDay( replacedDays.get( i ).intValue() ).addEntry( replaced.get( i ), false, false, true, true );
      }
    }

    // Any replacement, even one refused just above, counts as a change that calls for a rebuild.
    boolean changedNew = ! added.isEmpty();
    for( int d = 0; d < model.dayCount(); d++ ) {
      Day day = model.getDay( d );
      // The loop runs until the first missing row, so it reads the rows install actually laid out,
      // whatever newRows is now.
      for( int n = 0; ; n++ ) {
        String id = d + "_" + n;
        if( ! document.has( "Field_NewWhat_" + id ) )
          break;
        DependentTimePeriod entry = view.entryOf( day,
          text( document, "Field_NewWhat_" + id ),
          text( document, "Field_NewFrom_" + id ),
          text( document, "Field_NewTo_" + id ),
          text( document, "Field_NewDuration_" + id ),
          text( document, "Field_NewNote_" + id ),
          link( document, "Field_NewOccupation_" + id ),
          link( document, "Field_NewLocation_" + id ),
          null, null, null, null );
        // Any typed What counts, even when the row was rejected, so the rebuild empties these rows
        // again.
        if( text( document, "Field_NewWhat_" + id ).length() != 0 )
          changedNew = true;
        // The add result is not checked here.
        if( entry != null )
          model.add( entry );
      }
    }

    // Saving happens before the rebuild, so the rebuilt list shows the state as saved.
    if( save )
      model.save( false );

    if( ! removed.isEmpty() || changedNew )
      view.reinstall();
  }


  /**
   * Null-safe equality for links: two nulls are equal, null and a link are not.
   */
  private static boolean same( DocumentLink a, DocumentLink b ) {
    return a == null ? b == null : a.equals( b );
  }


  /**
   * True when any field of the shown entry differs from the entry as it was shown.
   */
  private boolean isChanged( Document document, String id, DependentTimePeriod old ) {
    // Every field is compared with the text install produced, using whatOf, time and hours, so an
    // untouched row is unchanged. Retyping a shown "1.5" as "1,5" still counts as changed, because
    // only the text is compared.
    return ! text( document, "Field_What_" + id ).equals( whatOf( old ) ) ||
      ! text( document, "Field_From_" + id ).equals( old.isHoursOnly() ? "" : time( old.getStart() ) ) ||
      ! text( document, "Field_To_" + id ).equals( old.isHoursOnly() || old.isOpen() ? "" : time( old.getEnd() ) ) ||
      ! text( document, "Field_Duration_" + id ).equals( hours( old.getHours() ) ) ||
      ! text( document, "Field_Note_" + id ).equals( old.getNote() == null ? "" : old.getNote() ) ||
      ! same( link( document, "Field_Occupation_" + id ), old.getOccupation() ) ||
      ! same( link( document, "Field_Location_" + id ), old.getLocation() ) ||
      ! same( link( document, "Field_Customer_" + id ), old.getCustomer() ) ||
      ! text( document, "Field_InternalNote_" + id ).equals( old.getInternalNote() == null ? "" : old.getInternalNote() ) ||
      ! same( link( document, "Field_Contract_" + id ), old.getContract() ) ||
      ! same( link( document, "Field_CostUnit_" + id ), old.getCostUnit() );
  }

  /**
   * True when the user entered something not taken over yet: a filled new row or a changed entry.
   */
  public boolean hasChangedFields() {
    // Unlike storeFieldValues, the new rows counted here are bounded by base.dayCount() and
    // newRows rather than by the fields present.
    Document document = getDocument();
    for( Map.Entry<String, DependentTimePeriod> shownEntry : shown.entrySet() ) {
      String id = shownEntry.getKey();
      DependentTimePeriod old = shownEntry.getValue();
      if( isChanged( document, id, old ) )
        return true;
    }
    for( int d = 0; d < base.dayCount(); d++ ) {
      for( int n = 0; n < newRows; n++ ) {
        if( text( document, "Field_NewWhat_" + d + "_" + n ).length() != 0 )
          return true;
      }
    }
    return false;
  }


  // ---------------------------------------------------------------------------------------------
  // actions

  /**
   * Day shown in a row of the grouped list; the list has one group per day.
   */
  public int getDayForRow( int row ) {
    // A negative row gives day 0 and rows past the end give the last day, e.g. with 5 days row 7
    // gives 4. With no days at all, any row of 0 or more gives -1.
    if( row < 0 )
      return 0;
    return Math.min( row, base.dayCount() - 1 );
  }


  /**
   * Links to the entry documents of the ticked entries (Field_Select_).
   */
  public ValueList getSelectedEntries() {
    // Walks the entry documents and returns a link for each one whose row is ticked; rows without
    // a ticked, non-null Field_Select_ are left out.
    ValueList selected = new ValueListImpl( application );
    Document document = getDocument();
    for( Map.Entry<String, Document> entry : entryDocuments.entrySet() ) {
      String field = "Field_Select_" + entry.getKey();
      if( document.hasValue( field ) && ! document.getValue( field ).isNull() && document.booleanValue( field ) )
        selected.add( new Value( new DocumentLink( entry.getValue() ) ) );
    }
    return selected;
  }


  /**
   * Removes the entries of the given entry documents (after the delete check), saves and builds
   * the list again.
   */
  public void removeEntries( ValueList entries ) {
    List<DependentTimePeriod> periods = new ArrayList<DependentTimePeriod>();
    List<Day> days = new ArrayList<Day>();
    for( Value value : entries ) {
      // Links that no longer resolve to a document are skipped.
      Document entry = value.documentLinkValue().checkDocument();
      if( entry == null )
        continue;
      // The key of shown is rebuilt from the document's indices. The copy from shown, not the
      // tracker's own object, is handed on; DependentTimePeriod.equals compares content rather
      // than identity.
      String id = entry.intValue( "DayIndex" ) + "_" + entry.intValue( "EntryIndex" );
      DependentTimePeriod period = shown.get( id );
      if( period == null )
        continue;
      Day day = base.getDay( entry.intValue( "DayIndex" ) );
      byte status = base.isDeleteAble( period );
      // A refused entry is reported and skipped, while the others are still removed.
      if( status != OP_OK ) {
        base.addMessage( day.getDay(), LogLevel.ERROR, TimeTrackerMessages.get( status ) );
        continue;
      }
      periods.add( period );
      days.add( day );
    }
    // Removal waits until every selected entry has been checked.
    for( int i = 0; i < periods.size(); i++ )
      days.get( i ).removeEntry( periods.get( i ) );
    // Saves even when nothing was removed, then shows the tracker's messages appended to the log.
    base.save( false );
    MemoryLog log = base.getMessages();
    if( log != null )
      addLog( log, false, true );
    reinstall();
  }


  public void addLog( MemoryLog log, boolean showAll, boolean append ) {
    showLog( log, showAll, append );
  }


  public void moreNewRows() {
    // No upper limit; each call adds one empty row per day.
    newRows++;
    reinstall();
  }


  public void fewerNewRows() {
    // At least one new row always stays.
    if( newRows > 1 )
      newRows--;
    reinstall();
  }


  /**
   * These setters only change the flag; the column appears or disappears at the next reinstall.
   */
  public void expandLocation( boolean expand ) {
    expandLocation = expand;
  }


  public void expandOccupation( boolean expand ) {
    expandOccupation = expand;
  }


  public void expandCustomer( boolean expand ) {
    expandCustomer = expand;
  }


  public void expandContract( boolean expand ) {
    expandContract = expand;
  }


  public void expandCostUnit( boolean expand ) {
    expandCostUnit = expand;
  }


  public void expandInternalNote( boolean expand ) {
    expandInternalNote = expand;
  }

}

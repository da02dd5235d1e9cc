package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.base.SimpleMemoryLog;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.calendar.Calendar;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.TimeTracker;
import de.norvovex.tracking.access.TTActionKey;
import de.norvovex.tracking_2.config.AssessableTimeMode;
import de.norvovex.tracking_2.config.TTConfigAdapter;
import de.norvovex.tracking_2.overwrite.Overwrites;
import de.norvovex.util.TimeTrackerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The time tracker of one employee over a range of days: it loads the employee's bookings, keeps
 * them per day, checks new ones against the configured rules, and writes the changed ones back.
 * <p>
 * Job time is stored as documents "TimeBit" (Employee, Job, Date, Time, Begin, End, Running,
 * Note, InternalNote, AssessableTime, Occupation, Location, Customer, Contract, CostUnit), one per
 * entry. Presence time is stored as
 * documents "WorkingTime" (Employee, Date, Presence, Duration, Begin, End, Running, Note), one per
 * entry. Custom entries (breaks) live only in memory. The rules come from the customization
 * "TimeTrackerScript" (see TimeTrackerScriptConfigurator), the settings from the TimeTracker
 * component (see TTConfigAdapter).
 */
public class TimeTrackerBase
  implements TimeTrackerConstants, JobAccessProvider, PresenceAccessProvider {

  public static final String TIME_BIT = "TimeBit";
  public static final String WORKING_TIME = "WorkingTime";
  public static final String PRESENT = "Present";

  private Application application;
  private Document employee;
  private DateTime start;
  private DateTime end;
  private TTConfigAdapter configAdapter;
  private Projectile projectile;
  private boolean favoritesOnly;

  private TimeTrackerModel model = new TimeTrackerModelImpl();
  private TimeRestrictions timeRestrictions;
  private Colorization colorization;
  private List<Document> restrictionDocuments = new ArrayList<Document>();
  private List<Restriction> restrictions = new ArrayList<Restriction>();

  private List<Document> jobs = new ArrayList<Document>();
  private Map<String, DateTime> lastBooked = new HashMap<String, DateTime>();

  private List<Day> days = new ArrayList<Day>();
  private int currentDay = 0;

  private MemoryLog messages;
  private Overwrites overwrites;
  private Set<String> scheduled = new LinkedHashSet<String>();

  private TimeTrackerView timeTrackerView;

  private DocumentLink filterCustomer;
  private DocumentLink filterProject;


  public TimeTrackerBase(
    Application application,
    Document employee,
    DateTime start,
    DateTime end,
    boolean load,
    TTConfigAdapter configAdapter,
    Projectile projectile ) {
    this( application, employee, start, end, load, configAdapter, projectile, false );
  }


  /**
   * @param load load the employee's bookings of the days; without it the days start empty
   * @param favoritesOnly offer only the employee's favourite jobs (field FavoriteJobs)
   */
  public TimeTrackerBase(
    Application application,
    Document employee,
    DateTime start,
    DateTime end,
    boolean load,
    TTConfigAdapter configAdapter,
    Projectile projectile,
    boolean favoritesOnly ) {

    this.application = application;
    this.employee = employee;
    this.configAdapter = configAdapter;
    this.projectile = projectile;
    this.favoritesOnly = favoritesOnly;
    this.messages = new SimpleMemoryLog( application );

    if( employee == null )
      throw new IllegalArgumentException( "TimeTracker: no employee" );

    try {
      timeRestrictions = new TimeRestrictions( application, employee, this, this,
        new TimeTrackerScriptConfigurator( application ) );
    }
    catch( RuntimeException ex ) {
      throw ex;
    }
    catch( Exception ex ) {
      throw new IllegalStateException( "TimeTracker: rules could not be read: " + ex.getMessage(), ex );
    }

    model.createTemplates( application, timeRestrictions.getTables() );

    colorization = new Colorization( this );
    for( Document color : documents( timeRestrictions.getColors() ) ) {
      try {
        colorization.addDefinition( color );
      }
      catch( ClassNotFoundException ex ) {
        application.log( ex, "Problem in color definition: " + color.debug() );
      }
    }
    model.setColorization( colorization );

    for( Document restriction : documents( timeRestrictions.getRestrictions() ) ) {
      restrictionDocuments.add( restriction );
      restrictions.add( createRestriction( restriction ) );
    }

    loadJobs();
    setDays( start, end );
    if( load )
      loadEntries();
  }


  private List<Document> documents( ValueList links ) {
    List<Document> result = new ArrayList<Document>();
    if( links == null )
      return result;
    for( int i = 0; i < links.size(); i++ ) {
      DocumentLink link = links.get( i ).documentLinkValue();
      if( link != null ) {
        link.setAccessControl( false );
        Document document = link.checkDocument();
        if( document != null )
          result.add( document );
      }
    }
    return result;
  }


  // ---------------------------------------------------------------------------------------------
  // simple getters

  public Application getApplication() {
    return application;
  }


  public Document getEmployee() {
    return employee;
  }


  public Projectile getProjectile() {
    return projectile;
  }


  public TimeTracker getConfig() {
    return configAdapter.getConfig();
  }


  public TimeTrackerModel getModel() {
    return model;
  }


  public TimeRestrictions getTimeRestrictions() {
    return timeRestrictions;
  }


  /**
   * Template of the named table; a table no rule defines gets a plain template of that name.
   */
  public TableTemplate getTableTemplate( String tableName ) {
    for( TableTemplate template : model.getTemplates() ) {
      if( template.getName().equals( tableName ) )
        return template;
    }
    return new TableTemplate( tableName );
  }


  /**
   * The employee's calendar (by the employee's branch, field Filiale).
   */
  public Calendar getCalendar() {
    return projectile.getCalendar( employee.stringValue( "Filiale" ) );
  }


  /**
   * Working hours of a day in the employee's calendar.
   */
  public double workingHoursDay() {
    Calendar calendar = getCalendar();
    if( calendar == null )
      throw new IllegalStateException( "TimeTracker: no calendar for branch " + employee.stringValue( "Filiale" ) );
    return calendar.getWorkingHoursDay();
  }


  public AssessableTimeMode getAssessableTimeMode() {
    return AssessableTimeMode.forOption( getConfig().getUseAssessableTime() );
  }


  public TimeTrackerView getTimeTrackerView() {
    return timeTrackerView;
  }


  public void setTimeTrackerView( TimeTrackerView timeTrackerView ) {
    this.timeTrackerView = timeTrackerView;
  }


  public boolean getFavoritesOnly() {
    return favoritesOnly;
  }


  // ---------------------------------------------------------------------------------------------
  // days

  private void setDays( DateTime start, DateTime end ) {
    this.start = new Day( this, start ).getDay();
    this.end = new Day( this, end ).getDay();
    if( this.end.compare( this.start ) == -1 )
      this.end = new DateTime( this.start );
    days.clear();
    DateTime date = new DateTime( this.start );
    while( date.compare( this.end ) != 1 ) {
      days.add( new Day( this, date ) );
      date.add( java.util.Calendar.DAY_OF_MONTH, 1 );
    }
    if( currentDay >= days.size() )
      currentDay = days.size() - 1;
    scheduled.clear();
  }


  public int dayCount() {
    return days.size();
  }


  public Day getDay( int index ) {
    return days.get( index );
  }


  /**
   * Index of the day holding date, or -1.
   */
  public int getDayIndex( DateTime date ) {
    DateTime day = new Day( this, date ).getDay();
    for( int i = 0; i < days.size(); i++ ) {
      if( days.get( i ).getDay().compare( day ) == 0 )
        return i;
    }
    return -1;
  }


  public int getCurrentDay() {
    return currentDay;
  }


  public void setCurrentDay( int day ) {
    if( day >= 0 && day < days.size() )
      currentDay = day;
  }


  /**
   * First day shown.
   */
  public DateTime getStartDay() {
    return start;
  }


  public DateTime getEndDay() {
    return end;
  }


  /**
   * Shows the days from start to end. Changes not saved yet are saved first; when that fails the
   * shown days stay and the error is in the messages. Otherwise the day list of the view, if one
   * is open, is built again for the new days.
   */
  public void setTime( DateTime start, DateTime end ) {
    if( ! save( false ) )
      return;
    setDays( start, end );
    currentDay = 0;
    loadEntries();
    showDays();
  }


  private void showDays() {
    if( timeTrackerView != null && timeTrackerView.getDayListView() != null )
      timeTrackerView.getDayListView().reinstall();
  }


  /**
   * Moves the shown days by diff days, keeping their number.
   */
  public void changeDay( int diff ) {
    DateTime newStart = new DateTime( start );
    newStart.add( java.util.Calendar.DAY_OF_MONTH, diff );
    DateTime newEnd = new DateTime( end );
    newEnd.add( java.util.Calendar.DAY_OF_MONTH, diff );
    int current = currentDay;
    setTime( newStart, newEnd );
    setCurrentDay( current );
    showDays();
  }


  /**
   * Reads the bookings of the shown days again.
   *
   * @param save save pending changes first; without it they are dropped
   * @param keepCurrentDay stay on the current day, else go to the first
   */
  public void reload( boolean save, boolean keepCurrentDay ) {
    if( save )
      save( false );
    int current = currentDay;
    setDays( start, end );
    loadEntries();
    currentDay = keepCurrentDay ? Math.min( current, days.size() - 1 ) : 0;
  }


  // ---------------------------------------------------------------------------------------------
  // loading and saving

  private DocumentLink employeeLink() {
    return new DocumentLink( employee );
  }


  /**
   * A query for the documents of the type whose Employee is the employee.
   */
  private Query employeeQuery( String type ) {
    Query query = Query.create( false, type );
    query.add( Query.exp( "Employee", "=", new Value( employeeLink() ) ) );
    return query;
  }


  /**
   * A query for the employee's documents of the type dated from start to end.
   */
  private Query periodQuery( String type ) {
    Query query = employeeQuery( type );
    query.add( Query.exp( "Date", ">=", new Value( start, (byte) 4 ) ) );
    query.add( Query.exp( "Date", "<=", new Value( end, (byte) 4 ) ) );
    return query;
  }


  private void loadEntries() {

    for( Document bit : list( application.performQuery( periodQuery( TIME_BIT ) ) ) ) {
      DependentTimePeriod period = fromTimeBit( bit );
      if( period != null ) {
        int index = getDayIndex( period.getDay() );
        if( index != -1 )
          days.get( index ).addEntry( period, false, false, true, false );
      }
    }

    for( Document time : list( application.performQuery( periodQuery( WORKING_TIME ) ) ) ) {
      DependentTimePeriod period = fromWorkingTime( time );
      int index = getDayIndex( period.getDay() );
      if( index != -1 )
        days.get( index ).addEntry( period, false, false, true, false );
    }
  }


  private DependentTimePeriod fromTimeBit( Document bit ) {

    DocumentLink jobLink = bit.documentLinkValue( "Job" );
    if( jobLink == null )
      return null;
    jobLink.setAccessControl( false );
    Document job = jobLink.checkDocument();
    if( job == null )
      return null;
    String jobKey = job.stringValue( "Job" );
    if( getJobIndexInternal( jobKey ) == -1 )
      jobs.add( job );

    DateTime date = bit.dateTimeValue( "Date" );
    DateTime begin = bit.hasValue( "Begin" ) ? bit.dateTimeValue( "Begin" ) : null;
    DateTime finish = bit.hasValue( "End" ) ? bit.dateTimeValue( "End" ) : null;
    if( begin == null )
      finish = null;
    boolean running = bit.hasValue( "Running" ) && bit.booleanValue( "Running" );

    DependentTimePeriod period = new DependentTimePeriod(
      date, begin, begin == null ? null : ( finish == null ? begin : finish ),
      Double.valueOf( bit.doubleValue( "Time" ) ),
      TTType.JOB, jobKey,
      bit.stringValue( "Note" ), isSet( bit, "InternalNote" ) ? bit.stringValue( "InternalNote" ) : null,
      null, null, link( job, "Project" ),
      null, null, null, null, null, null,
      link( bit, "Customer" ), link( bit, "Occupation" ), link( bit, "Location" ),
      link( bit, "Contract" ), link( bit, "CostUnit" ),
      null, (byte) 0, link( bit, "Invoice" ), null, false, null );
    if( isSet( bit, "AssessableTime" ) )
      period.setAssessableTime( bit.getValue( "AssessableTime" ) );
    if( running && begin != null )
      period.open();
    return period;
  }


  private DependentTimePeriod fromWorkingTime( Document time ) {

    DateTime date = time.dateTimeValue( "Date" );
    DateTime begin = time.hasValue( "Begin" ) ? time.dateTimeValue( "Begin" ) : null;
    DateTime finish = time.hasValue( "End" ) ? time.dateTimeValue( "End" ) : null;
    boolean running = time.hasValue( "Running" ) && time.booleanValue( "Running" );
    byte mode = (byte) ( time.hasValue( "Mode" ) ? time.intValue( "Mode" ) : 0 );

    DependentTimePeriod period = new DependentTimePeriod(
      date, begin, begin == null ? null : ( finish == null ? begin : finish ),
      Double.valueOf( time.doubleValue( "Duration" ) ),
      TTType.PRESENCE, time.stringValue( "Presence" ),
      time.stringValue( "Note" ), null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, mode, null, null, false, null );
    if( running && begin != null )
      period.open();
    return period;
  }


  private static DocumentLink link( Document document, String field ) {
    if( ! isSet( document, field ) )
      return null;
    return document.documentLinkValue( field );
  }


  private static boolean isSet( Document document, String field ) {
    return document.hasValue( field ) && ! document.getValue( field ).isNull();
  }


  private static boolean contains( ValueList links, Document document ) {
    DocumentLink link = new DocumentLink( document );
    for( Value value : links ) {
      if( link.equals( value.documentLinkValue() ) )
        return true;
    }
    return false;
  }


  /**
   * Marks the entries of this type and name on day as changed, so that save writes them.
   */
  public void scheduleForSave( DateTime day, TTType type, String name ) {
    int index = getDayIndex( day );
    if( index != -1 )
      scheduled.add( index + "\t" + type.getName() + "\t" + name );
  }


  public boolean hasUnsavedData() {
    return ! scheduled.isEmpty();
  }


  /**
   * Writes the changed entries: for each changed day, type and name the stored documents are
   * replaced by the entries held now. Custom entries are not stored.
   *
   * @param reload read the days again afterwards
   * @return false when writing failed (the error is logged and shown in the messages; the failed
   *         day, type and name stay scheduled)
   */
  public boolean save( boolean reload ) {

    boolean ok = true;
    for( String key : new ArrayList<String>( scheduled ) ) {
      String[] parts = key.split( "\t", 3 );
      Day day = days.get( Integer.parseInt( parts[ 0 ] ) );
      TTType type = null;
      try {
        type = TTType.forName( parts[ 1 ] );
      }
      catch( ClassNotFoundException ex ) {
        scheduled.remove( key );
        continue;
      }
      String name = parts[ 2 ];
      try {
        if( type == TTType.JOB )
          saveJob( day, name );
        else if( type == TTType.PRESENCE )
          savePresence( day, name );
        scheduled.remove( key );
      }
      catch( Exception ex ) {
        ok = false;
        application.log( ex );
        addMessage( day.getDay(), LogLevel.ERROR,
          new LocalizedString( "TimeTracker", "Saving $0 failed: $1", name, "" + ex.getMessage() ) );
      }
    }
    if( ok && overwrites != null )
      overwrites.clear();
    if( reload )
      reload( false, true );
    return ok;
  }


  private List<DependentTimePeriod> entriesOf( Day day, TTType type, String name ) {
    List<DependentTimePeriod> result = new ArrayList<DependentTimePeriod>();
    for( DependentTimePeriod period : day.getEntries() ) {
      if( period.getType() == type && period.getName().equals( name ) )
        result.add( period );
    }
    return result;
  }


  private void saveJob( Day day, String jobKey ) throws Exception {

    DocumentLink jobLink = new DocumentLink( "Default", "Job", new Value( jobKey ) );

    deleteOfDay( TIME_BIT, "Job", new Value( jobLink ), day );

    for( DependentTimePeriod period : entriesOf( day, TTType.JOB, jobKey ) ) {
      Document bit = application.create( TIME_BIT );
      bit.setValue( "Employee", new Value( employeeLink() ) );
      bit.setValue( "Job", new Value( jobLink ) );
      bit.setValue( "Date", new Value( day.getDay(), (byte) 4 ) );
      bit.setValue( "Time", new Value( period.getHours() ) );
      setTimes( bit, period );
      if( period.getNote() != null )
        bit.setValue( "Note", new Value( period.getNote() ) );
      if( ! period.getAssessableTime().isNull() )
        bit.setValue( "AssessableTime", period.getAssessableTime() );
      if( period.getOccupation() != null )
        bit.setValue( "Occupation", new Value( period.getOccupation() ) );
      if( period.getLocation() != null )
        bit.setValue( "Location", new Value( period.getLocation() ) );
      if( period.getCustomer() != null )
        bit.setValue( "Customer", new Value( period.getCustomer() ) );
      if( period.getContract() != null )
        bit.setValue( "Contract", new Value( period.getContract() ) );
      if( period.getCostUnit() != null )
        bit.setValue( "CostUnit", new Value( period.getCostUnit() ) );
      if( period.getInternalNote() != null )
        bit.setValue( "InternalNote", new Value( period.getInternalNote() ) );
      if( period.getInvoice() != null )
        bit.setValue( "Invoice", new Value( period.getInvoice() ) );
      bit.save( true );
      lastBooked.put( jobKey, day.getDay() );
    }
  }


  private void savePresence( Day day, String presence ) throws Exception {

    deleteOfDay( WORKING_TIME, "Presence", new Value( presence ), day );

    for( DependentTimePeriod period : entriesOf( day, TTType.PRESENCE, presence ) ) {
      Document time = application.create( WORKING_TIME );
      time.setValue( "Employee", new Value( employeeLink() ) );
      time.setValue( "Date", new Value( day.getDay(), (byte) 4 ) );
      time.setValue( "Presence", new Value( presence ) );
      time.setValue( "Duration", new Value( period.getHours() ) );
      setTimes( time, period );
      if( period.getMode() != 0 )
        time.setValue( "Mode", new Value( (int) period.getMode() ) );
      if( period.getNote() != null )
        time.setValue( "Note", new Value( period.getNote() ) );
      time.save( true );
    }
  }


  /**
   * Begin and end unless the period has hours only, and whether it is running.
   */
  private static void setTimes( Document document, DependentTimePeriod period ) {
    if( ! period.isHoursOnly() ) {
      document.setValue( "Begin", new Value( period.getStart() ) );
      document.setValue( "End", new Value( period.getEnd() ) );
    }
    document.setValue( "Running", new Value( period.isOpen() ) );
  }


  /**
   * Deletes the employee's documents of the type on the day whose field has the value.
   */
  private void deleteOfDay( String type, String field, Value value, Day day ) throws Exception {
    Query query = employeeQuery( type );
    query.add( Query.exp( field, "=", value ) );
    query.add( Query.exp( "Date", "=", new Value( day.getDay(), (byte) 4 ) ) );
    delete( application.performQuery( query ) );
  }


  private static List<Document> list( CollectionDocument documents ) {
    List<Document> list = new ArrayList<Document>();
    for( int i = 0; documents != null && i < documents.getDocumentCount(); i++ )
      list.add( documents.getDocument( i ) );
    return list;
  }


  private void delete( CollectionDocument documents ) throws Exception {
    for( Document document : list( documents ) )
      document.delete( true, true, ArchiveManagerContainer.DEFAULT );
  }


  // ---------------------------------------------------------------------------------------------
  // messages and checks

  /**
   * The messages collected since the last call, or null when there are none. The time tracker
   * starts a new log after each call.
   */
  public MemoryLog getMessages() {
    MemoryLog log = messages;
    messages = new SimpleMemoryLog( application );
    return log.isEmpty() ? null : log;
  }


  /**
   * Adds a message for a day; the day is put in front of the text.
   */
  public void addMessage( DateTime day, LogLevel level, LocalizedString message ) {
    messages.log( level, day == null
      ? message.toString( application )
      : new Value( day, (byte) 4 ).toString() + ": " + message.toString( application ) );
  }


  public void addMessage( int dayIndex, LogLevel level, LocalizedString message ) {
    addMessage( dayIndex >= 0 && dayIndex < days.size() ? days.get( dayIndex ).getDay() : null,
      level, message );
  }


  /**
   * Overwritten (cut out) parts of entries not saved yet.
   *
   * @param create create the list when there is none
   * @return null when there is none and create is false
   */
  public Overwrites getOverwrites( boolean create ) {
    if( overwrites == null && create )
      overwrites = new Overwrites();
    return overwrites;
  }


  void addOverwritten( Day day, Collection<TimePeriod> cut ) {
    boolean any = false;
    for( TimePeriod period : cut )
      any |= period != null;
    if( any )
      getOverwrites( true ).add( day.getDay(), cut );
  }


  /**
   * Checks every day against the maximum actual times of the settings; a failing day gets an
   * error message. Running entries may not lie in the future.
   */
  public boolean plausibilityCheck() {
    boolean ok = true;
    DateTime now = application.now();
    for( int i = 0; i < days.size(); i++ ) {
      Day day = days.get( i );
      List<DependentTimePeriod> entries = day.getEntries();
      if( ! TimeTrackerUtils.actualTimeOK( this, entries, day, i ) )
        ok = false;
      for( DependentTimePeriod period : entries ) {
        if( period.isOpen() && period.getStart().compare( now ) == 1 ) {
          addMessage( i, LogLevel.ERROR, TimeTrackerMessages.get( OP_NO_FUTURE_TRACKING ) );
          ok = false;
        }
      }
    }
    return ok;
  }


  public byte isAddAble( DependentTimePeriod period ) {
    return timeRestrictions.isAddAble( period );
  }


  public byte isModifyAble( DependentTimePeriod period ) {
    return timeRestrictions.isModifyAble( period );
  }


  public byte isDeleteAble( DependentTimePeriod period ) {
    return timeRestrictions.isDeleteAble( period );
  }


  /**
   * Entries of different types (for example job time within presence time) may overlap; entries
   * of the same type may not.
   */
  public boolean mayOverlap( DependentTimePeriod existing, DependentTimePeriod added ) {
    return existing.getType() != added.getType();
  }


  /**
   * Builds a day-type restriction from a rule document: its collections Allow and Deny link
   * documents with DayType, Begin and End (times of day); Special names special rules
   * (comma-separated, e.g. Duration_Max_PD).
   */
  public Restriction createRestriction( Document definition ) {

    Restriction restriction = new Restriction( this );
    for( int pass = 0; pass < 2; pass++ ) {
      String field = pass == 0 ? "Allow" : "Deny";
      if( ! definition.hasValue( field ) )
        continue;
      for( Document window : documents( definition.collectionValue( field ) ) ) {
        try {
          DayType dayType = DayType.forName( window.stringValue( "DayType" ) );
          TimePeriod period = new TimePeriod( window.dateTimeValue( "Begin" ),
            window.dateTimeValue( "End" ) );
          if( pass == 0 )
            restriction.allow( dayType, period );
          else
            restriction.deny( dayType, period );
        }
        catch( ClassNotFoundException ex ) {
          application.log( ex, "Problem in restriction definition: " + window.debug() );
        }
      }
    }
    if( definition.hasValue( "Special" ) && definition.stringValue( "Special" ) != null ) {
      for( String special : definition.stringValue( "Special" ).split( "," ) ) {
        if( special.trim().length() != 0 )
          restriction.setSpecial( special.trim() );
      }
    }
    return restriction;
  }


  /**
   * What remains of a timed entry after the restrictions whose Type and Item match it ("*"
   * matches all).
   */
  TimePeriods restrict( DependentTimePeriod period, Day day ) {
    TimePeriods periods = new TimePeriods();
    periods.add( new TimePeriod( period.getStart(), period.getEnd() ) );
    for( int i = 0; i < restrictions.size(); i++ ) {
      Document definition = restrictionDocuments.get( i );
      String type = definition.stringValue( "Type" );
      String item = definition.stringValue( "Item" );
      if( ( type == null || type.equals( "*" ) || type.equals( period.getType().getName() ) ) &&
          ( item == null || item.equals( "*" ) || item.equals( period.getName() ) ) ) {
        periods = restrictions.get( i ).restrict( periods, day, period.getType(), period.getName() );
      }
    }
    return periods;
  }


  /**
   * The colored pieces of an entry (see the Colors rules).
   */
  public DependentTimePeriod[] colorize( DependentTimePeriod period, Day day ) {
    return colorization.colorize( period, day, false );
  }


  // ---------------------------------------------------------------------------------------------
  // entries

  /**
   * Adds an entry to its day after the add check; it overwrites the time of closed entries of
   * the same type.
   *
   * @return OP_OK, or the refusal code (also reported in the messages)
   */
  public byte add( DependentTimePeriod period ) {
    int index = getDayIndex( period.getDay() );
    if( index == -1 )
      return OP_NO_DATE;
    byte status = isAddAble( period );
    if( status != OP_OK ) {
      addMessage( period.getDay(), LogLevel.ERROR, TimeTrackerMessages.get( status ) );
      return status;
    }
    days.get( index ).addEntry( period, true, true, false, true );
    return OP_OK;
  }


  /**
   * Removes the entry at position of the day after the delete check.
   *
   * @return OP_OK, or the refusal code (also reported in the messages)
   */
  public byte remove( int dayIndex, int position ) {
    Day day = days.get( dayIndex );
    DependentTimePeriod period = (DependentTimePeriod) day.getPeriod( position, -2, true, true );
    if( period == null )
      return OP_ENTRY_NOT_FOUND;
    byte status = isDeleteAble( period );
    if( status != OP_OK ) {
      addMessage( day.getDay(), LogLevel.ERROR, TimeTrackerMessages.get( status ) );
      return status;
    }
    day.removeEntry( position );
    return OP_OK;
  }


  /**
   * Starts a running presence "Present" now.
   */
  public void come() {
    DateTime now = application.now();
    if( getDayIndex( now ) == -1 )
      setTime( now, now );
    DependentTimePeriod presence = new DependentTimePeriod( now, now, now, null, TTType.PRESENCE,
      PRESENT, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
      null, null, null, (byte) 0, null, null, false, null );
    presence.open();
    if( add( presence ) == OP_OK )
      save( false );
  }


  /**
   * Stops the running presence "Present" now.
   */
  public void leave() {
    stop( TTType.PRESENCE, PRESENT, application.now() );
  }


  /**
   * Stops the running entry of this type and name at time and saves it. Without one, a warning is
   * added to the messages.
   */
  public void stop( TTType type, String name, DateTime time ) {
    int index = getDayIndex( time );
    if( index == -1 || ! days.get( index ).close( type, name, time ) ) {
      addMessage( time, LogLevel.WARNING, new LocalizedString( "TimeTracker", "No running timer" ) );
      return;
    }
    save( false );
  }


  /**
   * Leaves when a presence is running, else comes.
   */
  public void comeAndGo() {
    int index = getDayIndex( application.now() );
    if( index != -1 && days.get( index ).getOpenPeriod( TTType.PRESENCE, PRESENT ) != null )
      leave();
    else
      come();
  }


  // ---------------------------------------------------------------------------------------------
  // jobs

  /**
   * The employee's jobs (field Employee of Job).
   */
  private void loadJobs() {
    jobs.clear();
    for( Document job : list( application.performQuery( employeeQuery( "Job" ) ) ) )
      jobs.add( job );

    for( Document bit : list( application.performQuery( employeeQuery( TIME_BIT ) ) ) ) {
      DocumentLink jobLink = link( bit, "Job" );
      DateTime date = bit.dateTimeValue( "Date" );
      if( jobLink == null || date == null )
        continue;
      String key;
      try {
        key = Links.getFirstKey( application, jobLink );
      }
      catch( Exception ex ) {
        continue;
      }
      DateTime last = lastBooked.get( key );
      if( last == null || last.compare( date ) == -1 )
        lastBooked.put( key, date );
    }
  }


  public int jobCountInternal() {
    return jobs.size();
  }


  public Document getJobInternal( int jobIndex ) {
    if( jobIndex < 0 || jobIndex >= jobs.size() )
      return null;
    return jobs.get( jobIndex );
  }


  public int getJobIndexInternal( String jobName ) {
    for( int i = 0; i < jobs.size(); i++ ) {
      if( jobName != null && jobName.equals( jobs.get( i ).stringValue( "Job" ) ) )
        return i;
    }
    return -1;
  }


  /**
   * Full access to the employee's own jobs, read-only access to other jobs booked before, none
   * to unknown jobs.
   */
  public int getJobAccess( String jobName ) {
    Document job = getJobInternal( getJobIndexInternal( jobName ) );
    if( job == null )
      return ACCESS_NONE;
    DocumentLink owner = link( job, "Employee" );
    return owner != null && owner.equals( employeeLink() ) ? ACCESS_ALL : ACCESS_READONLY;
  }


  /**
   * A job not known yet is loaded by its key; when that fails, message (with $0 for the job) is
   * added to the messages.
   */
  public boolean jobExists( String jobName, String message ) {
    if( getJobIndexInternal( jobName ) != -1 )
      return true;
    DocumentLink link = new DocumentLink( "Default", "Job", new Value( jobName ) );
    link.setAccessControl( false );
    Document job = link.checkDocument();
    if( job != null ) {
      jobs.add( job );
      return true;
    }
    addMessage( (DateTime) null, LogLevel.ERROR, new LocalizedString( "TimeTracker", message, jobName ) );
    return false;
  }


  /**
   * A job is closed on a day when its Closed date is on or before that day.
   */
  public boolean isJobClosed( String jobName, DateTime periodDay ) {
    Document job = getJobInternal( getJobIndexInternal( jobName ) );
    if( job == null || ! job.hasValue( "Closed" ) )
      return false;
    DateTime closed = job.dateTimeValue( "Closed" );
    if( closed == null )
      return false;
    return new Day( this, closed ).getDay().compare( new Day( this, periodDay ).getDay() ) != 1;
  }


  /**
   * Jobs offered for new entries: open, released for the time tracker, matching the project and
   * customer filters and (with favoritesOnly) in the employee's FavoriteJobs. With a MostRecent
   * setting above 0, only that many, most recently booked first.
   */
  public List<Document> getBookableJobs() {

    List<Document> result = new ArrayList<Document>();
    ValueList favorites = favoritesOnly && employee.hasValue( "FavoriteJobs" )
      ? employee.collectionValue( "FavoriteJobs" ) : null;

    for( Document job : jobs ) {
      if( isSet( job, "Closed" ) )
        continue;
      if( job.hasValue( "AutomatedReleaseForTimeTracker" ) && ! job.booleanValue( "AutomatedReleaseForTimeTracker" ) )
        continue;
      if( getJobAccess( job.stringValue( "Job" ) ) != ACCESS_ALL )
        continue;
      if( favorites != null && ! contains( favorites, job ) )
        continue;
      DocumentLink projectLink = link( job, "Project" );
      if( filterProject != null && ( projectLink == null || ! projectLink.equals( filterProject ) ) )
        continue;
      if( filterCustomer != null ) {
        Document project = projectLink == null ? null : projectLink.checkDocument();
        DocumentLink customer = project == null ? null : link( project, "Customer" );
        if( customer == null || ! customer.equals( filterCustomer ) )
          continue;
      }
      result.add( job );
    }

    int mostRecent = getConfig().getMostRecent();
    if( mostRecent > 0 ) {
      result.sort( ( a, b ) -> {
        DateTime la = lastBooked.get( a.stringValue( "Job" ) );
        DateTime lb = lastBooked.get( b.stringValue( "Job" ) );
        if( la == null )
          return lb == null ? 0 : 1;
        if( lb == null )
          return -1;
        return lb.compare( la );
      } );
      if( result.size() > mostRecent )
        result = new ArrayList<Document>( result.subList( 0, mostRecent ) );
    }
    return result;
  }


  // ---------------------------------------------------------------------------------------------
  // presences

  /**
   * Presence kinds the time tracker may book, unless an ACL entry TTActionKey("Presence_<kind>")
   * disables it.
   */
  public static boolean checkAllowTrackingOfPresence( String presence, Application application ) {
    return application.getAcl().enabledOrNull( new TTActionKey( "Presence_" + presence ), true );
  }


  public boolean checkAllowTrackingOfPresence( String presence ) {
    return checkAllowTrackingOfPresence( presence, application );
  }


  /**
   * Full access to the presences of the current user; for other employees only with the ACL entry
   * TTActionKey("OtherPresences"), else read-only.
   */
  public int getPresenceAccess() {
    Document user = projectile.getUser();
    if( user != null && new DocumentLink( user ).equals( employeeLink() ) )
      return ACCESS_ALL;
    return application.getAcl().enabledOrNull( new TTActionKey( "OtherPresences" ), false )
      ? ACCESS_ALL : ACCESS_READONLY;
  }


  // ---------------------------------------------------------------------------------------------
  // filters

  private Document customization() {
    return projectile.getCustomization( "Projectile" );
  }


  /**
   * Customer filter shown when the customization "Projectile" has TimeTrackerFilterCustomers set.
   */
  public boolean useFilterCustomers() {
    Document config = customization();
    return config != null && config.hasValue( "TimeTrackerFilterCustomers" ) &&
           config.booleanValue( "TimeTrackerFilterCustomers" );
  }


  /**
   * Project hierarchy of the filter (customization "Projectile", TimeTrackerFilterHierarchy):
   * 1 = project field with hierarchy, 2 = top project and sub project fields.
   */
  private int filterHierarchy() {
    Document config = customization();
    if( config == null || ! config.hasValue( "TimeTrackerFilterHierarchy" ) )
      return 0;
    return config.intValue( "TimeTrackerFilterHierarchy" );
  }


  public boolean useFilterProjectHierarchy1() {
    return filterHierarchy() == 1;
  }


  public boolean useFilterProjectHierarchy2() {
    return filterHierarchy() == 2;
  }


  /**
   * Name of the project hierarchy for the project field (TimeTrackerFilterHierarchyName, default
   * "Projects").
   */
  public String getFilterProjectHierarchy1() {
    Document config = customization();
    if( config != null && config.hasValue( "TimeTrackerFilterHierarchyName" ) &&
        config.stringValue( "TimeTrackerFilterHierarchyName" ) != null )
      return config.stringValue( "TimeTrackerFilterHierarchyName" );
    return "Projects";
  }


  /**
   * Fills the collection TimeTracker_FilterCustomers with the customers of the projects of the
   * employee's open jobs.
   */
  public void createFilterCustomerQuery() {
    ValueList customers = new ValueListImpl( application );
    for( Document job : jobs ) {
      DocumentLink projectLink = link( job, "Project" );
      if( isSet( job, "Closed" ) || projectLink == null )
        continue;
      projectLink.setAccessControl( false );
      Document project = projectLink.checkDocument();
      DocumentLink customer = project == null ? null : link( project, "Customer" );
      if( customer != null )
        customers.add( new Value( customer ), (byte) 1 );
    }
    customers.sort( application );
    application.getCollectionManager().setCollection( "TimeTracker_FilterCustomers", customers );
  }


  /**
   * Fills the collection TimeTracker_FilterProjects with the projects of the employee's open jobs
   * (of the filtered customer, when one is set).
   */
  public void createFilterProjectQuery() {
    ValueList projects = new ValueListImpl( application );
    for( Document job : jobs ) {
      DocumentLink projectLink = link( job, "Project" );
      if( isSet( job, "Closed" ) || projectLink == null )
        continue;
      if( filterCustomer != null ) {
        projectLink.setAccessControl( false );
        Document project = projectLink.checkDocument();
        DocumentLink customer = project == null ? null : link( project, "Customer" );
        if( customer == null || ! customer.equals( filterCustomer ) )
          continue;
      }
      projects.add( new Value( projectLink ), (byte) 1 );
    }
    projects.sort( application );
    application.getCollectionManager().setCollection( "TimeTracker_FilterProjects", projects );
  }


  /**
   * The filtered customer, or null.
   */
  public Document getFilterCustomer() {
    if( filterCustomer == null )
      return null;
    filterCustomer.setAccessControl( false );
    return filterCustomer.checkDocument();
  }


  public void setFilterCustomer( DocumentLink customer ) {
    this.filterCustomer = customer;
  }


  public void setFilterProject( DocumentLink project ) {
    this.filterProject = project;
  }


  /**
   * Number of most recently booked jobs offered. It is kept in the settings document (field
   * MostRecent, not saved), where getConfig().getMostRecent() reads it.
   */
  public void setMostRecent( int mostRecent ) {
    Document settings = getConfig().getDocument();
    if( settings == null )
      return;
    try {
      if( settings.has( "MostRecent" ) )
        settings.setValue( "MostRecent", new Value( mostRecent ) );
      else
        settings.addValue( "MostRecent", new Value( mostRecent ), false );
    }
    catch( Exception ex ) {
      application.log( ex );
    }
  }


  public String toString() {
    return "TimeTrackerBase " + employee.getDisplayName() + " " + start + " - " + end + ": " + days;
  }

}

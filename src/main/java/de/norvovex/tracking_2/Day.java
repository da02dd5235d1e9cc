/*
 * Holds one calendar day of the time tracker: entries live in per-table Table objects, plus a side
 * list of hours-only entries. Adds, removes and updates go through getTableFor, so an entry always
 * reaches the table that its type and name map to. Positions used by getPeriod and removeEntry
 * refer to the merged list that getEntries rebuilds on every call. No saving happens here: each
 * change hands the day, type and name to the base's scheduleForSave.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.common.constants.LogLevel;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.calendar.Calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookings of the time tracker's employee on one day, kept in one Table per time tracker
 * table. An entry goes to the first visible table that handles its type and name; an entry no
 * table handles goes to a table named after its type.
 */
public class Day implements TimeTrackerConstants {

  /**
   * Shared context that supplies the model, table templates, restriction checks, messages,
   * calendar and save scheduling.
   */
  private TimeTrackerBase base;

  private DateTime day;

  private Tables tables = new Tables();

  /**
   * The hours-only entries, kept beside the tables (which unite them the same way), in the order
   * added.
   */
  private List<DependentTimePeriod> hoursOnly = new ArrayList<DependentTimePeriod>();


  public Day( TimeTrackerBase base, DateTime day ) {
    this.base = base;
    // Hour, minute, second and millisecond are zeroed, so the stored day starts at midnight
    // whatever time of day was passed in.
    this.day = new DateTime( day );
    this.day.set( java.util.Calendar.HOUR_OF_DAY, 0 );
    this.day.set( java.util.Calendar.MINUTE, 0 );
    this.day.set( java.util.Calendar.SECOND, 0 );
    this.day.set( java.util.Calendar.MILLISECOND, 0 );
    // The tables get their back reference before any entry is added.
    tables.setDay( this );
  }


  public DateTime getDay() {
    return day;
  }


  public TimeTrackerBase getBase() {
    return base;
  }


  public Tables getTables() {
    return tables;
  }


  /**
   * Table that takes entries of this type and name; created on first use.
   */
  Table getTableFor( TTType type, String name ) {

    // For example, if findTables gives Work and then Overtime and Work is hidden, Overtime is
    // used. If every candidate is hidden or none match, the table is named after the type.
    String tableName = null;
    TimeTrackerModel model = base.getModel();
    List<String> names = model.findTables( type, name );
    for( String candidate : names ) {
      if( model.isTableVisible( candidate ) ) {
        tableName = candidate;
        break;
      }
    }
    if( tableName == null )
      tableName = type.getName();

    Table table = tables.get( tableName );
    if( table == null ) {
      // A new table uses the base's template of the chosen name and stays in tables, so a mere
      // lookup can leave an empty table behind.
      table = new Table( this, base.getTableTemplate( tableName ) );
      tables.add( table );
    }
    return table;
  }


  /**
   * Adds an entry to the day.
   *
   * @param period the entry; its table keeps a copy
   * @param check run the add restrictions of the time tracker first; a refused entry is reported
   *   in the time tracker's messages and not added
   * @param free cut the time of the entry out of the closed entries it overlaps
   * @param ignoreRunning do not close a running entry of the table at the start of this one
   * @param save schedule the entry's type and name of this day for saving
   * @return true when the entry was added
   */
  public boolean addEntry(
    DependentTimePeriod period,
    boolean check,
    boolean free,
    boolean ignoreRunning,
    boolean save ) {

    if( check ) {
      // A refusal by isAddAble is reported and ends the add. Running and hours-only entries skip
      // the restriction step that follows.
      byte status = base.isAddAble( period );
      if( status != OP_OK ) {
        base.addMessage( day, LogLevel.ERROR, TimeTrackerMessages.get( status ) );
        return false;
      }
      if( ! period.isHoursOnly() && ! period.isOpen() ) {
        TimePeriods allowed = base.restrict( period, this );
        // An entry with hours but nothing allowed is refused, and no message is added.
        if( allowed.getTimeInHours() == 0 && period.getHours() != 0 )
          return false;
        // For example, 08:00 to 12:00 with allowed parts 08:00 to 10:00 and 11:00 to 12:00 is
        // added as two pieces. The pieces are added with check off, so the recursion stops after
        // one level. A zero-hour entry passes through unchanged.
        if( allowed.periodCount() > 1 || allowed.getTimeInHours() != period.getHours() ) {
          // only the allowed parts are added
          for( int i = 0; i < allowed.periodCount(); i++ ) {
            TimePeriod part = allowed.getPeriod( i );
            DependentTimePeriod piece = new DependentTimePeriod( period );
            piece.setStart( part.getStart() );
            piece.setEnd( part.getEnd() );
            addEntry( piece, false, free, ignoreRunning, save );
          }
          return true;
        }
      }
    }

    if( free && ! period.isHoursOnly() ) {
      // Freeing runs before the add, so the new entry does not overlap what it overwrites. The
      // loop walks a copy of the table collection, and each table's freed result goes to
      // addOverwritten.
      for( Table table : new ArrayList<Table>( tables.getAll() ) ) {
        base.addOverwritten( this, table.free( period ) );
      }
    }

    getTableFor( period.getType(), period.getName() ).add( period, ignoreRunning );
    // An hours-only entry goes both to its table and to the side list.
    if( period.isHoursOnly() )
      addHoursOnly( period );

    if( save )
      base.scheduleForSave( day, period.getType(), period.getName() );
    return true;
  }


  /**
   * Same uniting as Table.add: into the first unitable entry, else a copy is stored.
   */
  private void addHoursOnly( DependentTimePeriod period ) {
    // Only the first unitable entry absorbs the new one.
    for( DependentTimePeriod local : hoursOnly ) {
      if( local.isUniteAble( period ) ) {
        local.uniteWith( period );
        return;
      }
    }
    hoursOnly.add( new DependentTimePeriod( period ) );
  }


  /**
   * All entries of the day, timed ones first by start, then the hours-only ones. The list holds
   * the stored entries, not copies.
   */
  public List<DependentTimePeriod> getEntries() {
    List<DependentTimePeriod> result = new ArrayList<DependentTimePeriod>();
    for( Table table : tables.getAll() ) {
      for( int i = 0; i < table.size(); i++ )
        result.add( table.get( i ) );
    }
    // Sorting is by start alone. List.sort is stable, so entries with equal starts keep table
    // order.
    result.sort( ( a, b ) -> a.getStart().compare( b.getStart() ) );
    // Hours-only entries are appended after the sort, so they always come last, in the order they
    // were added.
    result.addAll( hoursOnly );
    return result;
  }


  /**
   * Entry at position (see getEntries), or null.
   *
   * @param position index in getEntries
   * @param maxHours entries longer than this many hours are skipped when it is not negative;
   *   -2 (or any negative value) accepts every entry
   * @param runningAlso whether a running entry counts
   * @param hoursOnlyAlso whether hours-only entries count
   */
  public TimePeriod getPeriod( int position, int maxHours, boolean runningAlso, boolean hoursOnlyAlso ) {
    List<DependentTimePeriod> entries = getEntries();
    if( position < 0 || position >= entries.size() )
      return null;
    DependentTimePeriod period = entries.get( position );
    if( period.isOpen() && ! runningAlso )
      return null;
    if( period.isHoursOnly() && ! hoursOnlyAlso )
      return null;
    // For example, with maxHours 8 an entry of 9.5 hours gives null, while with -2 it is returned.
    if( maxHours >= 0 && period.getHours() > maxHours )
      return null;
    return period;
  }


  /**
   * Removes the entry at position (see getEntries) and schedules its type and name for saving.
   */
  public DependentTimePeriod removeEntry( int position ) {
    // Positions come from a fresh getEntries, so a position read before an add or remove may name
    // a different entry afterwards.
    List<DependentTimePeriod> entries = getEntries();
    if( position < 0 || position >= entries.size() )
      return null;
    DependentTimePeriod period = entries.get( position );
    Table table = getTableFor( period.getType(), period.getName() );
    if( period.isHoursOnly() ) {
      // An hours-only entry is taken out of its table through freeHours and out of the side list,
      // where remove matches by equals.
      table.freeHours( period, period );
      hoursOnly.remove( period );
    }
    else {
      int index = table.find( period );
      // A timed entry its table cannot find stays, and nothing is scheduled for saving.
      if( index == -1 )
        return null;
      table.remove( index );
    }
    base.scheduleForSave( day, period.getType(), period.getName() );
    return period;
  }


  /**
   * Removes the stored entry equal to period and schedules its type and name for saving.
   *
   * @return false when there is none
   */
  public boolean removeEntry( DependentTimePeriod period ) {
    List<DependentTimePeriod> entries = getEntries();
    for( int i = 0; i < entries.size(); i++ ) {
      // Only the first equal entry is removed, through its position.
      if( entries.get( i ).equals( period ) )
        return removeEntry( i ) != null;
    }
    return false;
  }


  /**
   * Takes the assessable time of period over to the stored entry equal to it (same kind and
   * time) and schedules it for saving.
   */
  public void updatePeriod( DependentTimePeriod period ) {
    // Only the assessable time is taken over. A period with no equal stored entry changes nothing
    // and schedules nothing.
    if( period.isHoursOnly() ) {
      for( DependentTimePeriod local : hoursOnly ) {
        if( local.equals( period ) ) {
          local.setAssessableTime( period.getAssessableTime() );
          base.scheduleForSave( day, period.getType(), period.getName() );
          return;
        }
      }
      return;
    }
    Table table = getTableFor( period.getType(), period.getName() );
    int index = table.find( period );
    if( index != -1 ) {
      table.get( index ).setAssessableTime( period.getAssessableTime() );
      base.scheduleForSave( day, period.getType(), period.getName() );
    }
  }


  /**
   * Timed entries grouped by type and then by name.
   */
  public Map<TTType, Map<String, List<DependentTimePeriod>>> getTimes() {
    // Built from the table entries alone, without the side list. Within a name, each list follows
    // table order rather than start order.
    Map<TTType, Map<String, List<DependentTimePeriod>>> times =
      new HashMap<TTType, Map<String, List<DependentTimePeriod>>>();
    for( Table table : tables.getAll() ) {
      for( int i = 0; i < table.size(); i++ ) {
        DependentTimePeriod period = table.get( i );
        Map<String, List<DependentTimePeriod>> byName = times.get( period.getType() );
        if( byName == null ) {
          byName = new HashMap<String, List<DependentTimePeriod>>();
          times.put( period.getType(), byName );
        }
        List<DependentTimePeriod> list = byName.get( period.getName() );
        if( list == null ) {
          list = new ArrayList<DependentTimePeriod>();
          byName.put( period.getName(), list );
        }
        list.add( period );
      }
    }
    return times;
  }


  /**
   * Timed entries of this type and name.
   */
  public TimePeriods getTimePeriodsFor( TTType type, String name ) {
    TimePeriods result = new TimePeriods();
    for( DependentTimePeriod period : getEntries() ) {
      // Each match becomes a plain TimePeriod of start and end, without type, name or assessable
      // time.
      if( ! period.isHoursOnly() && period.getType() == type && period.getName().equals( name ) )
        result.add( new TimePeriod( period.getStart(), period.getEnd() ) );
    }
    return result;
  }


  /**
   * Sum of the hours-only entries of this type and name.
   */
  public double getUnfixedTime( TTType type, String name ) {
    double hours = 0;
    for( DependentTimePeriod period : getEntries() ) {
      if( period.isHoursOnly() && period.getType() == type && period.getName().equals( name ) )
        hours += period.getHours();
    }
    return hours;
  }


  /**
   * Hours of all entries of the type.
   */
  public double getTotal( TTType type ) {
    double hours = 0;
    // Counts timed and hours-only entries alike.
    for( DependentTimePeriod period : getEntries() ) {
      if( period.getType() == type )
        hours += period.getHours();
    }
    return hours;
  }


  /**
   * Running entry of this type and name, or null.
   */
  public DependentTimePeriod getOpenPeriod( TTType type, String name ) {
    for( DependentTimePeriod period : getEntries() ) {
      if( period.isOpen() && period.getType() == type && period.getName().equals( name ) )
        return period;
    }
    return null;
  }


  /**
   * Stops the running entry of this type and name at end.
   *
   * @return false when there was none
   */
  public boolean close( TTType type, String name, DateTime end ) {
    DependentTimePeriod open = getOpenPeriod( type, name );
    if( open == null )
      return false;
    // Closing works on a copy. The running entry leaves its table first, then the closed copy is
    // added without checks or freeing, with ignoreRunning set and saving scheduled.
    DependentTimePeriod closed = new DependentTimePeriod( open );
    closed.close( end );
    getTableFor( type, name ).removeOpen( open );
    addEntry( closed, false, false, true, true );
    return true;
  }


  /**
   * Whether the day is of the day type. WorkDay and Holiday come from the employee's calendar:
   * a day the calendar marks as no working day (2) is a holiday when it falls on Monday to Friday.
   */
  public boolean isDayType( DayType dayType ) {

    // Calendar here means de.norvovex.calendar.Calendar, so the java.util constants are written
    // out in full.
    int weekDay = day.get( java.util.Calendar.DAY_OF_WEEK );

    if( dayType == DayType.ANY_DAY )
      return true;
    if( dayType == DayType.ACTUAL_DAY ) {
      // Matches when the year and the day of year equal those of a freshly created DateTime.
      DateTime today = new DateTime();
      return today.get( java.util.Calendar.YEAR ) == day.get( java.util.Calendar.YEAR ) &&
             today.get( java.util.Calendar.DAY_OF_YEAR ) == day.get( java.util.Calendar.DAY_OF_YEAR );
    }
    if( dayType == DayType.WORK_DAY || dayType == DayType.HOLIDAY ) {
      Calendar calendar = base.getCalendar();
      // Without a calendar, only Saturday and Sunday count as no working day, so HOLIDAY is then
      // never true. Any calendar result other than NO_WORKING_DAY counts as a work day.
      int working = calendar == null
        ? ( weekDay == java.util.Calendar.SATURDAY || weekDay == java.util.Calendar.SUNDAY ? Calendar.NO_WORKING_DAY : Calendar.FULL_WORKING_DAY )
        : calendar.isWorkingDay( base.getProjectile(), base.getEmployee(), day );
      if( dayType == DayType.WORK_DAY )
        return working != Calendar.NO_WORKING_DAY;
      return working == Calendar.NO_WORKING_DAY &&
             weekDay != java.util.Calendar.SATURDAY &&
             weekDay != java.util.Calendar.SUNDAY;
    }
    if( dayType == DayType.MONDAY )
      return weekDay == java.util.Calendar.MONDAY;
    if( dayType == DayType.TUESDAY )
      return weekDay == java.util.Calendar.TUESDAY;
    if( dayType == DayType.WEDNESDAY )
      return weekDay == java.util.Calendar.WEDNESDAY;
    if( dayType == DayType.THURSDAY )
      return weekDay == java.util.Calendar.THURSDAY;
    if( dayType == DayType.FRIDAY )
      return weekDay == java.util.Calendar.FRIDAY;
    if( dayType == DayType.SATURDAY )
      return weekDay == java.util.Calendar.SATURDAY;
    if( dayType == DayType.SUNDAY )
      return weekDay == java.util.Calendar.SUNDAY;
    // Day types not handled above never match.
    return false;
  }


  public String toString() {
    return "[day] " + day + " " + getEntries();
  }

}

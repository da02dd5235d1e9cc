/*
 * Takes a snapshot of the closed, non-custom entries of one day of a TimeTrackerBase and copies a
 * chosen subset of them to a range of other days. copyTo opens a second TimeTrackerBase over the
 * target days for the same employee and adds shifted copies. It then saves that tracker and
 * reloads the source base.
 */
package de.norvovex.tracking_2.timeTrackerCopyDays;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.tracking_2.DependentTimePeriod;
import de.norvovex.tracking_2.TTType;
import de.norvovex.tracking_2.TimeTrackerBase;
import de.norvovex.tracking_2.TimeTrackerConstants;
import de.norvovex.tracking_2.config.TTConfigAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one day of a time tracker, to be copied to other days. Time entries are the
 * closed job and presence entries of the day; custom and running entries are not copied.
 */
public class TimeTrackerBasedModel implements TimeTrackerConstants {

  private TimeTrackerBase base;

  private DateTime day;

  /**
   * Copies of the source day's entries, taken once in the constructor; the chosen indices in
   * copyTo refer to positions in this list.
   */
  private List<DependentTimePeriod> entries = new ArrayList<DependentTimePeriod>();


  /**
   * day is an index into the base's days, not a date; the date is read from that day.
   */
  public TimeTrackerBasedModel( TimeTrackerBase base, int day ) {
    this.base = base;
    this.day = base.getDay( day ).getDay();
    for( DependentTimePeriod period : base.getDay( day ).getEntries() ) {
      if( period.getType() != TTType.CUSTOM && ! period.isOpen() )
        entries.add( new DependentTimePeriod( period ) );
    }
  }


  public int getTimeEntriesCount() {
    return entries.size();
  }


  public DependentTimePeriod getTimeEntry( int index ) {
    return entries.get( index );
  }


  public DateTime getDay() {
    return day;
  }


  public TimeTrackerBase getBase() {
    return base;
  }


  /**
   * Copies the chosen entries to each day from first to last (both included; the day itself is
   * skipped), through a time tracker of those days, and saves them there. Entries refused by the
   * rules are reported in the returned log. Afterwards the original time tracker is read again.
   *
   * @return the messages of the copy, or null when there are none
   */
  public MemoryLog copyTo( DateTime first, DateTime last, List<Integer> chosen ) {

    Application application = base.getApplication();
    TimeTrackerBase target = new TimeTrackerBase( application, base.getEmployee(), first, last, true,
      (TTConfigAdapter) application.getComponentOfType( TTConfigAdapter.class ), base.getProjectile() );

    for( int d = 0; d < target.dayCount(); d++ ) {
      DateTime targetDay = target.getDay( d ).getDay();
      // The source day is skipped even when it lies inside first..last, so entries are never
      // doubled on their own day.
      if( targetDay.compare( day ) == 0 )
        continue;
      // Whole-day offset from the source day to the target day; for example, source Monday and
      // target Wednesday give 2, so an entry from 09:00 to 12:00 becomes Wednesday 09:00 to 12:00.
      int days = (int) day.daysTill( targetDay );
      for( Integer index : chosen ) {
        // Each chosen index must be a valid position in entries.
        DependentTimePeriod source = entries.get( index.intValue() );
        DependentTimePeriod copy;
        // An hours-only entry keeps its hours and gets no start or end; any other entry keeps its
        // times, shifted by the offset.
        if( source.isHoursOnly() ) {
          // Only type, name, notes, customer, occupation, location, contract, cost unit and mode
          // are carried over; every other field is left null or false.
          copy = new DependentTimePeriod( targetDay, null, null, Double.valueOf( source.getHours() ),
            source.getType(), source.getName(), source.getNote(), source.getInternalNote(), null,
            null, null, null, null, null, null, null, null, source.getCustomer(),
            source.getOccupation(), source.getLocation(), source.getContract(), source.getCostUnit(),
            null, source.getMode(), null,
            null, false, null );
        }
        else {
          DateTime start = new DateTime( source.getStart() );
          start.add( java.util.Calendar.DAY_OF_MONTH, days );
          DateTime end = new DateTime( source.getEnd() );
          end.add( java.util.Calendar.DAY_OF_MONTH, days );
          copy = new DependentTimePeriod( targetDay, start, end, null,
            source.getType(), source.getName(), source.getNote(), source.getInternalNote(), null,
            null, null, null, null, null, null, null, null, source.getCustomer(),
            source.getOccupation(), source.getLocation(), source.getContract(), source.getCostUnit(),
            null, source.getMode(), null,
            null, false, null );
        }
        target.add( copy );
      }
    }
    // Saving happens once, after all days are filled; the source base is reloaded afterwards
    // because its days may now hold copied entries.
    target.save( false );
    base.reload( false, true );
    // The messages are those of the target tracker, not of the source base.
    return target.getMessages();
  }

}

package de.norvovex.tracking_2;

import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.WorkingTimeType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bookings of one day for one template. Timed entries go in periods, and hours-only entries go in
 * unfixedPeriods.
 */
public class Table {

  private Day day;
  
  private List<DependentTimePeriod> periods = new ArrayList<DependentTimePeriod>();
  private List<DependentTimePeriod> unfixedPeriods = new ArrayList<DependentTimePeriod>();
  
  private TableTemplate template;
  
  
  public Table(
    Day day,
    TableTemplate template) {
    this.day = day;
    this.template = template;
  }
  

  public String getName() {
    return template.getName();
  }
  

      
  /**
   * Add time period to the table. If a running period started before the
   * added one, the running period is closed at the start of the added period
   * before the period itself is added.
   * 
   * @param timePeriod
   * @param ignoreRunning
   *   Running periods do not take into account when true is set.
   */
  public void add(
    DependentTimePeriod timePeriod,
    boolean ignoreRunning) {
    
    //  if this is an hours-only entry, we must unite it with an hour-period
    //  that has the same name, type, and day. Else, create a new entry.
    if (timePeriod.isHoursOnly()) {
      // Hours-only entries merge into the first unitable entry or are stored as a copy. They never
      // touch timed periods or the running one.
      boolean united = false;
      for (int i = 0; i < unfixedPeriods.size(); i++) {
        DependentTimePeriod local = unfixedPeriods.get(i);
        if (local.isUniteAble(timePeriod)) {
          united = true;
          local.uniteWith(timePeriod);
          break;
        }
      }
      if (! united) {
        unfixedPeriods.add(new DependentTimePeriod(timePeriod));
      }
      return;
    }
    
    
    DependentTimePeriod open = getOpenPeriod();
    
    // The running period is closed only when the new one starts at or after it. A new period that
    // starts earlier leaves it untouched.
    if ((! ignoreRunning) && open != null &&
        (timePeriod.getStart().compare(open.getStart()) != -1)) {
      
      //  The running period started before this period; close a copy of it
      //  at the start of the added period.
      
      
      DependentTimePeriod openCopy = new DependentTimePeriod(open);
      
      //  In order to perform numerous presence- and break-events, we must
      //  insert a new running presence event that is reopened at the end of
      //  the break.
      DependentTimePeriod reopened = new DependentTimePeriod(openCopy);

      TimePeriod after = getFirstPeriodAfter(openCopy);
      DateTime end = timePeriod.getStart();
      // Closes at whichever comes first, the new start or the next later period. Example: running
      // from 08:00, new at 12:00, next period at 10:00, so it closes at 10:00.
      if (after != null && after.getStart().compare(end) == -1)
        end = after.getStart();
      openCopy.close(end);
      // The running entry is removed before its closed copy is passed to the day.
      removeOpen();
      day.addEntry(openCopy, false, false, true, true);
      
      
      //  If the added time period is a break and there is a stopped presence
      //  event, re-open this event with the end of the added period as a start.
      
      if (timePeriod.getType() == TTType.CUSTOM &&
          timePeriod.getName().equals("Break") &&
          openCopy.getType() == TTType.PRESENCE &&
          openCopy.getName().equals(WorkingTimeType.PRESENT.toString())) {
        
        // Presence running from 08:00 with a break from 12:00 to 12:30 is closed at 12:00 and runs
        // again from 12:30.
        reopened.setStart(timePeriod.getEnd());

        // If some period already starts at that time, no second running presence is added.
        boolean startTimeTaken = false;
        //  Iterate over all periods in this table and check if the start
        //  of the reopened presence period is already taken by another
        //  period. If so, do not add a new running presence period here.
        for (int i = 0; i < periods.size(); ++i) {
          DependentTimePeriod currentPeriod = get(i);
          if (currentPeriod.getStart().equals(reopened.getStart())) {
            startTimeTaken = true;
            break;
          }
        }
        
        if (! startTimeTaken) {
          day.addEntry(reopened, false, false, true, true);
        }

      }
    }
    
    // Stores a copy, so later changes to the caller's object do not reach the table.
    DependentTimePeriod period = new DependentTimePeriod(timePeriod);

    //  unite the new period with existing ones until nothing is left to unite
    int p;
    // Each union removes one entry and rescans from the start, because the grown period may now
    // unite with earlier ones. The loop ends after a full pass with no union. An equal period
    // already present means nothing is added.
    do
    {
      for (p = 0; p < periods.size(); p++)
      {
        if (period.equals(get(p)))
          return; //  the same period is already in the table
        if (period.uniteWith(get(p)))
        {
          periods.remove(p);
          break;
        }
      }
    }
    while (p != periods.size());

    int i;

    // The new period goes ahead of the first entry that is before its start. If there is none, it
    // is appended.
    for (i = 0; i < periods.size(); i++)
      if (get(i).isBefore(period.getStart()))
      {
        periods.add(i, period);
        break;
      }

    if (i == periods.size())
      periods.add(period);

  }
  
  
  
  /**
   * Sum of the hours of all entries in this table.
   * 
   * @return total bookings for this day.
   */
  public double getTotal() {
    double total = 0;
    for (int i = 0; i < size(); ++i) {
      DependentTimePeriod actual = get(i);
      total+= actual.getHours();
    }
    // Hours-only entries count toward the total.
    for (int i = 0; i < unfixedPeriods.size(); ++i) {
      DependentTimePeriod toAdd = unfixedPeriods.get(i);
      total+= toAdd.getHours();
    }
    return total;
  }
  
  


  /**
   * Earliest start of the timed periods, or null when there are none. Hours-only entries are
   * ignored.
   */
  public DateTime getFirst() {
    DateTime earliest = null;
    for (int i = 0; i < size(); ++i) {
      DateTime local = get(i).getStart();
      if (earliest == null) {
        earliest = local;
      }
      else {
        if (earliest.compare(local) == 1) {
          earliest = local;
        }
      }
    }
    return earliest;
  }



  /**
   * Latest end of the timed periods, or null when there are none.
   */
  public DateTime getLatest() {
    DateTime latest = null;
    for (int i = 0; i < size(); ++i) {
      DateTime local = get(i).getEnd();
      if (latest == null) {
        latest = local;
      }
      else {
        if (latest.compare(local) == -1) {
          latest = local;
        }
      }
    }
    return latest;
  }
  
  
  
  /**
   * Counts timed periods only.
   */
  public int size() {
    return periods.size();
  }
  
  
  public DependentTimePeriod get(int index) {
    return periods.get(index);
  }
  
  
  
  
  public List<DependentTimePeriod> getEntriesDuringPeriod(
    TimePeriod timePeriod,
    boolean runningAlso) {
    List<DependentTimePeriod> ret = new ArrayList<DependentTimePeriod>();

    for (int i = 0; i < size(); i++)
    {
      DependentTimePeriod actualPeriod = get(i);
      if (actualPeriod.trueOverlap(timePeriod))
      {
        ret.add(new DependentTimePeriod(actualPeriod));
      }
    }

    if (runningAlso)
    {
      DependentTimePeriod open = getOpenPeriod();
      if (open != null && open.overlapDependent(timePeriod))
      {
        ret.add(new DependentTimePeriod(open));
      }
    }

    return ret;
  }
  
  
  /**
   * Only the first hours-only entry with the same type and name is reduced. Example: 3h stored and
   * 1.5h freed leaves 1.5h. Freeing 4h removes the entry.
   */
  public void freeHours(DependentTimePeriod hourOnlyPeriod, DependentTimePeriod timePeriod)
  {

    for (int i = 0; i < unfixedPeriods.size(); i++)
    {
      DependentTimePeriod local = unfixedPeriods.get(i);
      if (local.getType() == hourOnlyPeriod.getType() && local.getName().equals(hourOnlyPeriod.getName()))
      {
        double localHours = local.getHours();
        double freeHours = timePeriod.getHours();
        if (freeHours >= localHours)
          unfixedPeriods.remove(i);
        else
          local.setTimeInHours(localHours - freeHours);
        break;
      }
    }

  }
  
  /**
   * Cuts the given period out of overlapping closed periods and returns the parts removed. Running
   * periods are never cut. An entry with hours is cut only when the incoming period has hours too.
   * A null argument gives an empty set.
   */
  public Set<TimePeriod> free(DependentTimePeriod timePeriod)
  {
    Set<TimePeriod> result = new HashSet<TimePeriod>();
    if (timePeriod == null)
      return result;

    boolean restart = true;
    while (restart)
    {
      restart = false;

      for (int i = 0; i < size(); i++)
      {
        DependentTimePeriod actualPeriod = get(i);
        //  take care of runnnig periods
        if (actualPeriod.isOpen() == false)
        {
          //  We want to eliminate all bookings that are hours-only if
          //  pressence event comes in.
          if (actualPeriod.getHours() == 0 || timePeriod.getHours() != 0)
          {
            if (actualPeriod.trueOverlapDependent(timePeriod))
            {
              //  do not cut bookings that are allowed to overlap the new one
              boolean mayOverlap = day.getBase().mayOverlap(actualPeriod, timePeriod);

              if (! mayOverlap) {
                // Scheduled for saving before the entry is changed.
                day.getBase().scheduleForSave(
                    day.getDay(),
                    actualPeriod.getType(),
                    actualPeriod.getName());
                DependentTimePeriod[] cutOuts = actualPeriod.cutOutDependent(timePeriod, day.getBase());

                result.add(actualPeriod.cut(timePeriod));

                remove(i);
                for (int j = 0; j < cutOuts.length; j++)
                  add(cutOuts[j], true);
                // The scan restarts because removal and re-adding shift the indices.
                restart = true;
                break;
              }
            }
          }
        }
      }
    }
    return result;
  }
  
  
  public void remove(int index) {
    periods.remove(index);
  }
  
  
  
  public int find(DependentTimePeriod timePeriod) {
    for (int i = 0; i < size(); i++) {
      if (get(i).equals(timePeriod)) {
        return i;
      }
    }
    return -1;
  }
  
  
  public DependentTimePeriod getOpenPeriod() {
    for (int i = 0; i < size(); i++) {
      DependentTimePeriod actualPeriod = get(i);
      if (actualPeriod.isOpen())
        return actualPeriod;
    }
    return null;
  }
  
  
  /**
   * Removes only the first running period and schedules it for saving.
   */
  public void removeOpen() {
    for (int i = 0; i < size(); i++) {
      DependentTimePeriod actualPeriod = get(i);
      if (actualPeriod.isOpen()) {
        day.getBase().scheduleForSave(
            day.getDay(),
            actualPeriod.getType(),
            actualPeriod.getName());
        remove(i);
        break;
      }
    }
  }
  
  
  public void removeOpen(DependentTimePeriod timePeriod) {
    for (int i = 0; i < size(); i++) {
      DependentTimePeriod actualPeriod = get(i);
      if (actualPeriod.isOpen() &&
                 timePeriod.equals(actualPeriod)) {
        day.getBase().scheduleForSave(
            day.getDay(),
            actualPeriod.getType(),
            actualPeriod.getName());
        remove(i);
        break;
      }
    }
  }
  
  
  /**
   * Of the entries of this type and name that start before end, returns the one ending latest, or
   * null.
   */
  public DependentTimePeriod getLastEntryOfTypeBefore(TTType type, String name, DateTime end)
  {
    DependentTimePeriod last = null;
    for (int i = 0; i < size(); i++)
    {
      DependentTimePeriod actual = get(i);
      if (actual.getType() == type &&
              actual.getName().equals(name) &&
              actual.getStart().compare(end) == -1)
      {
        if (last == null || last.getEnd().compare(actual.getEnd()) == -1)
        {
          last = actual;
        }
      }
    }
    
    return last;
  }
  
  
  /**
   * Of the periods starting after this one ends, returns the one starting earliest, or null.
   */
  public DependentTimePeriod getFirstPeriodAfter(DependentTimePeriod periodBefore)
  {
    DateTime end = periodBefore.getEnd();
    DependentTimePeriod first = null;
    for (int i = 0; i < size(); i++)
    {
      DependentTimePeriod actualPeriod = get(i);
      if (end.compare(actualPeriod.getStart()) == -1)
      {
        if (first == null || first.getStart().compare(actualPeriod.getStart()) == 1)
          first = actualPeriod;
      }
    }

    return first;
  }
  
  

  @Override
  public String toString() {
    List<String> lines = new ArrayList<String>();
    
    lines.add("[table] " + getName());
    lines.add("[table] periods = " + periods);
    List<String> unfixedString = new ArrayList<String>();
    for (int i = 0; i < unfixedPeriods.size(); i++)
      unfixedString.add(""+unfixedPeriods.get(i).getHours());
    lines.add("[table] unfixedPeriods = " + CollectionUtils.toString(unfixedString, ", "));
    lines.add("[table] ----------------------");
    
    return CollectionUtils.toString(lines, "\n");
  }

}

/*
 * Splits a day's time period into pieces that carry text and background colors taken from color
 * definitions. addDefinition files each definition as a ColorStruct in typeMap under its Type and
 * Item. colorize gathers the structs for "*", for the period's type and for its name, and places
 * them in a tree with one level per sorted condition name and a "COLOR" list at each node. The
 * recursive colorize narrows the periods with checkCondition at each level and lets each struct's
 * restriction pick the part it colors. Time that no color claims is returned uncolored, and
 * typeMap must be filled before colorize is called.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Sorting;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;
import com.infodesire.v20.util.TimePeriods;

import de.norvovex.project.Employee;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The tracker supplies job closure, the employee, the working calendar and the restrictions that
 * each color uses to cut periods.
 */
class Colorization implements TimeTrackerConstants {

   /**
    * Maps a definition Type (or "*") to a map from Item name (or "*") to the list of ColorStructs
    * defined for it.
    */
   protected Map typeMap;
   private TimeTrackerBase timeTracker;

   public Colorization(TimeTrackerBase timeTracker) {
      this.typeMap = new HashMap();
      this.timeTracker = timeTracker;
   }

   public DependentTimePeriod[] colorize(DependentTimePeriod period, Day day, boolean allowEmpty) {
      boolean open = period.isOpen();
      Map conditionMap = new HashMap();

      // Wildcard definitions are merged first, then those for the period's type, then those for
      // its exact name; this sets their order within each COLOR list, and earlier colors claim
      // time first.
      Map itemMap = getMap(typeMap, "*");
      List conditions = getList(itemMap, "*");
      addConditions(conditionMap, conditions);

      itemMap = getMap(typeMap, period.getType().getName());
      conditions = getList(itemMap, "*");
      addConditions(conditionMap, conditions);

      conditions = getList(itemMap, period.getName());
      addConditions(conditionMap, conditions);

      period = new DependentTimePeriod(period);

      TimePeriods times = new TimePeriods();
      times.add(period);
      List result = new ArrayList();
      // The recursive call adds colored pieces to result and returns the time they cover; that
      // time is cut out, and what remains is added below without colors.
      times = times.cutOut(colorize(result, day, period, times, conditionMap, allowEmpty));

      for (int i = 0; i < times.periodCount(); i++) {
         TimePeriod cPeriod = times.getPeriod(i);
         double hours = 0;

         if (cPeriod instanceof DependentTimePeriod) {
            hours = ((DependentTimePeriod) cPeriod).getHours(false);
         } else {
            hours = cPeriod.getHours();
         }

         // Pieces with zero hours are kept only when allowEmpty is set or the period is open.
         if (hours != 0 || allowEmpty || open) {
            DependentTimePeriod colorized = new DependentTimePeriod(period);
            colorized.setStart(cPeriod.getStart());
            colorized.setEnd(cPeriod.getEnd());
            colorized.setIndustrialHours(cPeriod.getIndustrialHours());
            colorized.setColor(null);
            colorized.setBGColor(null);
            result.add(colorized);
         }
      }

      // The array keeps result order, so colored pieces come before the uncolored remainder.
      DependentTimePeriod array[] = new DependentTimePeriod[result.size()];
      for (int i = 0; i < result.size(); i++) {
         array[i] = (DependentTimePeriod) result.get(i);
      }
      return array;
   }

   /**
    * Handles one tree level: each condition key recurses into its subtree with the times that
    * condition matches, then this level's COLOR structs color what is still left. It returns the
    * part of the incoming times that received a piece, which the caller cuts out of its own times.
    */
   protected TimePeriods colorize(List result, Day day, DependentTimePeriod period, TimePeriods times, Map conditions, boolean allowEmpty) {
      boolean open = period.isOpen();
      Iterator keys = conditions.keySet().iterator();
      TimePeriods original = new TimePeriods(times);

      while (keys.hasNext()) {
         String key = (String) keys.next();

         if (key.equals("COLOR")) {
            continue;
         }
         // Each key only sees times that earlier keys did not claim, and the HashMap decides which
         // key goes first.
         TimePeriods s = checkCondition(key, new DependentTimePeriod(period), day, times);
         times = times.cutOut(colorize(result, day, new DependentTimePeriod(period), s, getMap(conditions, key), allowEmpty));
      }

      TimePeriods left = new TimePeriods(times);
      // For each struct, the still-unclaimed part of the original times is handed to its
      // restriction, which picks the share that struct colors.
      List colors = getList(conditions, "COLOR");

      for (int j = 0; j < colors.size(); j++) {
         ColorStruct color = (ColorStruct) colors.get(j);
         if (color != null) {
            times = color.cut(original.cut(left), day);
         }

         for (int i = 0; i < times.periodCount(); i++) {
            TimePeriod cPeriod = times.getPeriod(i);
            double hours = 0;

            if (cPeriod instanceof DependentTimePeriod) {
               hours = ((DependentTimePeriod) cPeriod).getHours(false);
            } else {
               hours = cPeriod.getHours();
            }

            if (hours != 0 || allowEmpty || open) {
               DependentTimePeriod colorized = new DependentTimePeriod(period);
               colorized.setStart(cPeriod.getStart());
               colorized.setEnd(cPeriod.getEnd());
               colorized.setIndustrialHours(cPeriod.getIndustrialHours());
               if (color == null) {
                  colorized.setColor(null);
                  colorized.setBGColor(null);
               } else {
                  colorized.setColor(color.getColor());
                  colorized.setBGColor(color.getBGColor());
               }
               result.add(colorized);

               TimePeriods temp = new TimePeriods();
               temp.add(new TimePeriod(colorized));
               // Each colored piece is removed from left, so later colors cannot color it again
               // and the return value includes it.
               left = left.cutOut(temp);
            }
         }
      }

      return original.cutOut(left);
   }

   /**
    * Returns the part of times for which the condition holds: all of it for "*" and for any
    * unhandled name; all or none for JobActualClosed, depending on whether the job is closed that
    * day; and for WorkingTimeMonthFulFilled, the time beyond the month's required hours.
    */
   protected TimePeriods checkCondition(String condition, DependentTimePeriod period, Day day, TimePeriods times) {
      TimePeriods result = new TimePeriods(times);
      if (condition.equals("*")) {
         return result;
      }

      if (condition.equals("JobActualClosed")) {
         if (period.getType() != TTType.JOB) {
            return new TimePeriods();
         }

         if (!timeTracker.isJobClosed(period.getName(), day.getDay())) {
            return new TimePeriods();
         } else {
            return result;
         }
      } else if (condition.equals("WorkingTimeMonthFulFilled")) {
         Employee employee = new Employee(timeTracker.getEmployee());
         DateTime startTime = new DateTime(day.getDay());
         DateTime endTime = new DateTime(day.getDay());
         // First day of the month up to the day before
         startTime.set(Calendar.DAY_OF_MONTH, 1);
         // For the 15th, the hours already worked are summed from the 1st to the 14th; on the 1st,
         // the end falls before the start and the compare check skips the sum.
         endTime.add(Calendar.DAY_OF_MONTH, -1);

         double workingTime = 0d;
         if ((startTime.compare(endTime)) != 1) {
            workingTime = employee.workTimeExceptOverTime(startTime, endTime);
         }

         // Today's presence time before the period counts toward the month, except entries under
         // OverTime. The period itself is counted below.
         Map dayTimes = day.getTimes();
         Map presences = (Map) dayTimes.get(TTType.PRESENCE);
         TimePeriods actualDay = new TimePeriods();
         if (presences != null) {
            Iterator presenceKeys = presences.keySet().iterator();
            while (presenceKeys.hasNext()) {
               String key = (String) presenceKeys.next();
               if (key.equals("OverTime")) {
                  continue;
               }
               List entries = (List) presences.get(key);
               for (int j = 0; j < entries.size(); j++) {
                  if (((TimePeriod) entries.get(j)).getStart().compare(period.getStart()) < 0) {
                     actualDay.add((TimePeriod) entries.get(j));
                  }
               }
            }
         }
         workingTime = workingTime + actualDay.getTimeInHours();

         // Last day of the month
         endTime = new DateTime(startTime);
         endTime.add(Calendar.MONTH, 1);
         endTime.add(Calendar.DAY_OF_MONTH, -1);

         // The month's requirement is the calendar's working hours per day times the employee's
         // working days in the month, e.g. 8 h × 20 days = 160 h.
         double required = timeTracker.getCalendar().getWorkingHoursDay() * timeTracker.getCalendar().getWorkingDays(timeTracker.getProjectile(), timeTracker.getEmployee(), startTime, endTime);

         // Once the hours worked before this period already exceed the requirement, all of times
         // qualifies.
         if (required < workingTime) {
            return result;
         }

         // Below the requirement, only presence periods other than OverTime can supply the excess.
         if (period.getType() != TTType.PRESENCE) {
            return new TimePeriods();
         }

         if (period.getName().equals("OverTime")) {
            return new TimePeriods();
         }

         // Periods are taken from the front of times in turn. Those still within the requirement
         // are dropped, and the first that crosses it is shortened and returned with the rest.
         while (true) {
            if (required < workingTime) {
               return result;
            } else if (result.periodCount() == 0) {
               return new TimePeriods();
            }
            TimePeriod localPeriod = result.getPeriod(0);
            result.remove(0);
            double hours = localPeriod.getHours();
            if (workingTime + hours > required) {
               // Example: with 160 h required, 158 h worked and a 3 h period, 2 h fill the
               // requirement, the start moves 120 minutes later and the last 1 h is returned. The
               // minute shift is truncated to whole minutes, and the shortened period is added
               // after the periods still in result.
               hours = required - workingTime;
               DateTime start = new DateTime(localPeriod.getStart());
               // Shift the start so that only the hours above the requirement remain
               start.add(Calendar.MINUTE, (int) (hours * 60));
               result.add(new TimePeriod(start, new DateTime(localPeriod.getEnd())));
               return result;
            }
            workingTime = workingTime + hours;
         }
      }

      return result;
   }

   protected void addConditions(Map map, List conditions) {
      for (int i = 0; i < conditions.size(); i++) {
         addCondition(map, (ColorStruct) conditions.get(i));
      }
   }

   /**
    * Descends one map level per condition, creating levels as needed, and appends the struct to
    * that node's COLOR list. Because the constructor sorts the conditions, the same set of
    * conditions always reaches the same node.
    */
   protected void addCondition(Map map, ColorStruct color) {
      Map conditionMap = map;
      for (int i = 0; i < color.conditionCount(); i++) {
         conditionMap = getMap(conditionMap, color.getCondition(i));
      }

      List conditions = getList(conditionMap, "COLOR");
      conditions.add(color);
   }

   /**
    * Type and Item pick the bucket before the struct is built, so if TTType.forName throws for an
    * unknown type, the empty buckets remain in typeMap.
    */
   public void addDefinition(Document definitionDocument) throws ClassNotFoundException {
      Map itemMap = getMap(typeMap, definitionDocument.stringValue("Type"));
      List conditions = getList(itemMap, definitionDocument.stringValue("Item"));
      ColorStruct color = new ColorStruct(TTType.forName(definitionDocument.stringValue("Type")), definitionDocument.stringValue("Item"),
            definitionDocument.collectionValue("Conditions"), definitionDocument.stringValue("TextColor"), definitionDocument.stringValue("BGColor"), definitionDocument,
            definitionDocument.stringValue("Name"));
      conditions.add(color);
   }

   protected class ColorStruct {
      protected ValueList conditions;
      protected String color;
      protected String bgColor;
      protected TTType type;
      protected String name;
      protected String colorName;
      protected Restriction restriction;

      public ColorStruct(TTType type, String name, ValueList conditions, String color, String bgColor, Document document, String colorName)
            throws ClassNotFoundException {
         // The conditions are copied and then sorted with the application's comparator, so
         // addCondition builds one path for each set of conditions.
         this.conditions = new ValueListImpl(conditions);
         Sorting s = new Sorting(document.getApplication());
         this.conditions.sort(s.getComparator(document.getApplication()));
         // Colors are given as hexadecimal text and stored as decimal strings, e.g. "FF0000"
         // becomes "16711680". Null or blank means no color, and text that is not hexadecimal
         // makes valueOf throw NumberFormatException.
         if (color == null || color.trim().equals(""))
            this.color = null;
         else
            this.color = Integer.valueOf(color, 16).toString();
         if (bgColor == null || bgColor.trim().equals(""))
            this.bgColor = null;
         else
            this.bgColor = Integer.valueOf(bgColor, 16).toString();

         // Each struct gets its own restriction built from the definition document, and cut passes
         // it the struct's type and item name.
         restriction = timeTracker.createRestriction(document);

         this.type = type;
         this.name = name;
         this.colorName = colorName;
      }

      public String getColor() {
         return color;
      }

      public String getBGColor() {
         return bgColor;
      }

      public int conditionCount() {
         return conditions.size();
      }

      public String getCondition(int i) {
         return conditions.get(i).stringValue();
      }

      public TimePeriods cut(TimePeriods periods, Day day) {
         return restriction.restrict(periods, day, type, name, false);
      }
   }

   /**
    * Both helpers store an empty entry on first access, so lookups never return null but do add
    * keys to the map they are given.
    */
   private static Map getMap(Map map, String name) {
      Map result = (Map) map.get(name);
      if (result == null) {
         result = new HashMap();
         map.put(name, result);
      }
      return result;
   }

   private static List getList(Map map, String name) {
      List result = (List) map.get(name);
      if (result == null) {
         result = new ArrayList();
         map.put(name, result);
      }
      return result;
   }

}

/*
 * Holds a start time, an end time and a new time value given to the constructor; period is never
 * assigned in this class, so getPeriod returns null unless other code sets that protected field.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

public class AutoPeriod {

   protected DateTime startTime;
   protected DateTime endTime;
   protected Value newTime;
   protected TimePeriod period;

   public AutoPeriod(DateTime startTime, DateTime endTime, Value newTime) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.newTime = newTime;
   }

   public DateTime getStartTime() {
      return startTime;
   }

   public DateTime getEndTime() {
      return endTime;
   }

   public Value getNewTime() {
      return newTime;
   }

   public TimePeriod getPeriod() {
      return period;
   }

}

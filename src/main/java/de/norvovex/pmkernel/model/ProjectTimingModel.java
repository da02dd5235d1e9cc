/*
 * Moves a date forward or backward by the minimum or maximum buffer, counted in working days. Only
 * the first getDaysPerWeek() weekdays, starting with Monday, count as working days. The
 * PersonDayTime overloads shift only the day and keep the person time unchanged.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.data.ProjectTimingData;

import java.util.Calendar;
import java.util.Date;

public abstract class ProjectTimingModel extends ProjectTimingData implements Container {


    @Override
    public void notifyAdd(EntityList list, int index, Entity entity) {

    }


    @Override
    public void notifyRemove(EntityList list, int index, Entity entity) {

    }


    @Override
    public DocumentValidity checkValid() {
        return null;
    }


    @Override
    public Date applyMinBufferTime( Date date, boolean forward ) {
        return applyBufferTime( getMinTime(), date, forward );
    }
    
    
    @Override
    public PersonDayTime applyMinBufferTime( PersonDayTime predecessorDate, boolean forward ) {
        return new PersonDayTime( applyMinBufferTime( predecessorDate.getDay(), forward ), predecessorDate.getPersonTime() );
    }


    @Override
    public Date applyMaxBufferTime( Date date, boolean forward ) {
        return applyBufferTime( getMaxTime(), date, forward );
    }
    
    
    @Override
    public PersonDayTime applyMaxBufferTime( PersonDayTime predecessorDate, boolean forward ) {
        return new PersonDayTime( applyMaxBufferTime( predecessorDate.getDay(), forward ), predecessorDate.getPersonTime() );
    }

    
    /**
     * Steps one calendar day at a time and counts only allowed weekdays until the count reaches
     * zero. With days of zero or below the loop is skipped and the same instant comes back.
     * Example: daysPerWeek 5, forward from a Friday by 1: Saturday and Sunday are skipped, Monday
     * counts, so Monday is returned.
     */
    private Date applyBufferTime( int days, Date date, boolean forward ) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        
        int daysPerWeek = getDaysPerWeek();
        // Values outside 1..7 fall back to 7, so every day of the week counts.
        if ( (daysPerWeek < 1) || (daysPerWeek > 7) ) {
            daysPerWeek = 7;
        }
            
        while ( days > 0 ) {
            
            calendar.add( Calendar.DAY_OF_WEEK, forward ? 1 : -1 );
            
            int dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );

            // Monday always counts. Each later weekday counts only when daysPerWeek reaches its
            // position in the week, e.g. Saturday needs at least 6.
            if  ( (dayOfWeek == Calendar.MONDAY) ||
                  (dayOfWeek == Calendar.TUESDAY) && (daysPerWeek >= 2) ||
                  (dayOfWeek == Calendar.WEDNESDAY) && (daysPerWeek >= 3) ||
                  (dayOfWeek == Calendar.THURSDAY) && (daysPerWeek >= 4) ||
                  (dayOfWeek == Calendar.FRIDAY) && (daysPerWeek >= 5) ||
                  (dayOfWeek == Calendar.SATURDAY) && (daysPerWeek >= 6) ||
                  (dayOfWeek == Calendar.SUNDAY) && (daysPerWeek >= 7) ) {
                days--;
            }
        }
        
        return calendar.getTime();
    }


}

/*
 * Abstract base for calendar entities that fixes the entity type and leaves the id, filiale and
 * working time figures for subclasses to fill.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Calendar;

/**
 * Calendar model. Subclasses fill the protected fields; the working days of a week count from
 * Monday.
 */
public abstract class CalendarModel extends EntityBase implements Calendar {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.CALENDAR;
    }


    protected String id;


    protected String filiale;


    protected double workingDaysWeek;


    /**
     * The three working figures are stored independently. Nothing here keeps workingHoursWeek
     * equal to workingDaysWeek times workingHoursDay.
     */
    protected double workingHoursDay;


    protected double workingHoursWeek;


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }
}

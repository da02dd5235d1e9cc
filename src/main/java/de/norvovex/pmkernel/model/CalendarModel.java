package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Calendar;

/**
 * Calendar model. Subclasses fill the protected fields; the working days of a week count from
 * Monday.
 */
public abstract class CalendarModel implements Calendar {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.CALENDAR;
    }


    protected String id;


    protected String filiale;


    protected double workingDaysWeek;


    protected double workingHoursDay;


    protected double workingHoursWeek;

    private EntityAddress entityAddress;


    @Override
    public EntityAddress getEntityAddress()
    {
        if ( entityAddress == null )
            entityAddress = new EntityAddress( this );
        return entityAddress;
    }


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }


    @Override
    public int hashCode()
    {
        return getEntityAddress().hashCode();
    }


    @Override
    public boolean equals( Object obj )
    {
        return ( obj instanceof Entity ) && getEntityAddress().equals( ( (Entity) obj ).getEntityAddress() );
    }


    @Override
    public String toString()
    {
        return getCaption( true );
    }
}

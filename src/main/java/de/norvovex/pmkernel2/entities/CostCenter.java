/*
 * Declares a cost center as text properties plus a validity window of two dates, each with a
 * getter, a setter, a getNull_ test and a setNull_ clear.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.entity.Entity;

import java.util.Date;

/**
 * A cost center. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface CostCenter extends Entity {

    String getCostCenter();
    void setCostCenter( String value );
    boolean getNull_CostCenter();
    void setNull_CostCenter();

    String getDescription();
    void setDescription( String value );
    boolean getNull_Description();
    void setNull_Description();

    String getBookingID();
    void setBookingID( String value );
    boolean getNull_BookingID();
    void setNull_BookingID();

    /**
     * ValidBeginDate and ValidEndDate are set and cleared independently; nothing here requires the
     * begin to come before the end, or either one to be present.
     */
    Date getValidBeginDate();
    void setValidBeginDate( Date value );
    boolean getNull_ValidBeginDate();
    void setNull_ValidBeginDate();

    Date getValidEndDate();
    void setValidEndDate( Date value );
    boolean getNull_ValidEndDate();
    void setNull_ValidEndDate();

    String getShortText();
    void setShortText( String value );
    boolean getNull_ShortText();
    void setNull_ShortText();

    String getNote();
    void setNote( String value );
    boolean getNull_Note();
    void setNull_Note();
}

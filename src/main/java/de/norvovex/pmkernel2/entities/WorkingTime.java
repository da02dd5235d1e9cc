/*
 * Declares the contract of one working-time record of an employee: a date, a presence and sub
 * type, a duration, a times string, an integer mode and several notes. Each property has a getter,
 * a setter, a getNull_ test, a setNull_ call and a DEFAULT_ constant. Employee, FurtherNote and
 * FurtherInternalNote are typed as plain Entity rather than a specific entity interface, so
 * callers cast what they read. Their getters declare DataNotFoundException because reading them
 * can fail to find the referenced entity.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Date;

/**
 *
 * Working time of an Employee
 * 
 */
public interface WorkingTime extends Entity {

    final static Entity      DEFAULT_Employee           = null;
    final static Date        DEFAULT_Date               = null;
    final static String      DEFAULT_Presence           = null;
    final static String      DEFAULT_SubType            = null;
    /**
     * Duration and Mode are primitives with defaults of 0, so a 0 from getDuration or getMode
     * cannot show whether a value was set. Only getNull_Duration and getNull_Mode can tell an
     * unset value from a stored 0.
     */
    final static double      DEFAULT_Duration           = 0;
    final static String      DEFAULT_Times              = null;
    final static int         DEFAULT_Mode               = 0;
    final static String      DEFAULT_Note               = null;
    final static String      DEFAULT_InternalNote       = null;
    final static Entity      DEFAULT_FurtherNote        = null;
    final static Entity      DEFAULT_FurtherInternalNote= null;

    Entity  getEmployee() throws DataNotFoundException;
    void    setEmployee( Entity employee );
    boolean getNull_Employee();
    void    setNull_Employee();

    Date    getDate();
    void    setDate( Date date );
    boolean getNull_Date();
    void    setNull_Date();

    String  getPresence();
    void    setPresence( String presence );
    boolean getNull_Presence();
    void    setNull_Presence();

    String  getSubType();
    void    setSubType( String subType );
    boolean getNull_SubType();
    void    setNull_SubType();

    double  getDuration();
    void    setDuration( double duration );
    boolean getNull_Duration();
    void    setNull_Duration();

    String  getTimes();
    void    setTimes( String times );
    boolean getNull_Times();
    void    setNull_Times();

    int     getMode();
    void    setMode( int mode );
    boolean getNull_Mode();
    void    setNull_Mode();

    String  getNote();
    void    setNote( String note );
    boolean getNull_Note();
    void    setNull_Note();

    String  getInternalNote();
    void    setInternalNote( String internalNote );
    boolean getNull_InternalNote();
    void    setNull_InternalNote();

    Entity  getFurtherNote() throws DataNotFoundException;
    void    setFurtherNote( Entity furtherNote );
    boolean getNull_FurtherNote();
    void    setNull_FurtherNote();

    Entity  getFurtherInternalNote() throws DataNotFoundException;
    void    setFurtherInternalNote( Entity furtherInternalNote );
    boolean getNull_FurtherInternalNote();
    void    setNull_FurtherInternalNote();


}

/*
 * Declares the properties of a project state entity, each as getter, setter, getNull_ test and
 * setNull_ clear, with DEFAULT_ constants that are all null. The Project and Employee links
 * declare DataNotFoundException on read.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Date;

/**
 * A completion state of a project. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface State extends Entity {

    /**
     * The identifier is spelled ID here, in DEFAULT_ID, getID and setID, unlike the Id spelling of
     * the other entities, so callers must use this exact name.
     */
    final static String DEFAULT_ID = null;
    final static String DEFAULT_Number = null;
    final static Project DEFAULT_Project = null;
    final static Date DEFAULT_ReportDate = null;
    final static Entity DEFAULT_Employee = null;
    final static String DEFAULT_Note = null;
    final static String DEFAULT_Explanation = null;

    String getID();
    void setID( String value );
    boolean getNull_ID();
    void setNull_ID();

    String getNumber();
    void setNumber( String value );
    boolean getNull_Number();
    void setNull_Number();

    Project getProject() throws DataNotFoundException;
    void setProject( Project value );
    boolean getNull_Project();
    void setNull_Project();

    Date getReportDate();
    void setReportDate( Date value );
    boolean getNull_ReportDate();
    void setNull_ReportDate();

    /**
     * State is a double and has no DEFAULT_ constant; a primitive cannot be null, so only
     * getNull_State shows whether a value such as 0.0 was actually stored.
     */
    double getState();
    void setState( double value );
    boolean getNull_State();
    void setNull_State();

    Entity getEmployee() throws DataNotFoundException;
    void setEmployee( Entity value );
    boolean getNull_Employee();
    void setNull_Employee();

    String getNote();
    void setNote( String value );
    boolean getNull_Note();
    void setNull_Note();

    String getExplanation();
    void setExplanation( String value );
    boolean getNull_Explanation();
    void setNull_Explanation();
}

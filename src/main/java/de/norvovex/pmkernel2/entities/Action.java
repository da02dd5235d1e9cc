/*
 * Declares the stored form of an action as accessors per property: a typed getter and setter, plus
 * getNull_ and setNull_, which report and clear the unset state apart from the value. Customer,
 * Contact, Project and Employee are entity references whose getters declare DataNotFoundException.
 * Every DEFAULT_ constant is null, so an unset object property falls back to null.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;
import java.util.Date;

/**
 * An action (a to-do) on a customer, contact or project. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Action extends Entity {

    final static String DEFAULT_Action = null;
    final static Customer DEFAULT_Customer = null;
    final static Contact DEFAULT_Contact = null;
    final static Project DEFAULT_Project = null;
    final static Date DEFAULT_Date = null;
    final static String DEFAULT_ToDo = null;
    final static String DEFAULT_Priority = null;
    final static Date DEFAULT_WhenDone = null;
    final static Employee DEFAULT_Employee = null;
    final static String DEFAULT_Note = null;
    final static Date DEFAULT_DefinitionDate = null;
    final static Collection DEFAULT_Link = null;

    String getAction();
    void setAction( String action );
    boolean getNull_Action();
    void setNull_Action();

    /**
     * Callers must handle the checked DataNotFoundException on each reference getter, which the
     * plain value getters do not declare.
     */
    Customer getCustomer() throws DataNotFoundException;
    void setCustomer( Customer customer );
    boolean getNull_Customer();
    void setNull_Customer();

    Contact getContact() throws DataNotFoundException;
    void setContact( Contact contact );
    boolean getNull_Contact();
    void setNull_Contact();

    Project getProject() throws DataNotFoundException;
    void setProject( Project project );
    boolean getNull_Project();
    void setNull_Project();

    Date getDate();
    void setDate( Date date );
    boolean getNull_Date();
    void setNull_Date();

    String getToDo();
    void setToDo( String toDo );
    boolean getNull_ToDo();
    void setNull_ToDo();

    String getPriority();
    void setPriority( String priority );
    boolean getNull_Priority();
    void setNull_Priority();

    Date getWhenDone();
    void setWhenDone( Date whenDone );
    boolean getNull_WhenDone();
    void setNull_WhenDone();

    Employee getEmployee() throws DataNotFoundException;
    void setEmployee( Employee employee );
    boolean getNull_Employee();
    void setNull_Employee();

    String getNote();
    void setNote( String note );
    boolean getNull_Note();
    void setNull_Note();

    /**
     * Checked returns a primitive boolean and has no DEFAULT_ constant, so getNull_Checked is the
     * only way to tell an unset flag from false.
     */
    boolean getChecked();
    void setChecked( boolean checked );
    boolean getNull_Checked();
    void setNull_Checked();

    Date getDefinitionDate();
    void setDefinitionDate( Date definitionDate );
    boolean getNull_DefinitionDate();
    void setNull_DefinitionDate();

    /**
     * Link is a raw Collection; the interface fixes no element type.
     */
    Collection getLink();
    void setLink( Collection link );
    boolean getNull_Link();
    void setNull_Link();
}

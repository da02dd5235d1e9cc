/*
 * Declares an issue as accessors per property: a getter and setter, plus getNull_ and setNull_ for
 * the unset state. Call, Ticket and Responsible are entity references whose getters declare
 * DataNotFoundException, Messages is a raw collection, and every DEFAULT_ constant is null.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;
import java.util.Date;

/**
 * An issue (ticket or call) of a project. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Issue extends Entity {

    final static String DEFAULT_Id = null;
    final static Call DEFAULT_Call = null;
    final static String DEFAULT_Name = null;
    final static String DEFAULT_Priority = null;
    final static String DEFAULT_State = null;
    final static Date DEFAULT_Deadline = null;
    final static String DEFAULT_Note = null;
    final static Ticket DEFAULT_Ticket = null;
    final static Employee DEFAULT_Responsible = null;
    final static Collection DEFAULT_Messages = null;

    String getId();
    void setId( String value );
    boolean getNull_Id();
    void setNull_Id();

    /**
     * An issue can point to a Call and a Ticket at once; the interface keeps the two references
     * separate and requires neither.
     */
    Call getCall() throws DataNotFoundException;
    void setCall( Call value );
    boolean getNull_Call();
    void setNull_Call();

    String getName();
    void setName( String value );
    boolean getNull_Name();
    void setNull_Name();

    String getPriority();
    void setPriority( String value );
    boolean getNull_Priority();
    void setNull_Priority();

    /**
     * Priority and State are free text; no allowed values are enforced here.
     */
    String getState();
    void setState( String value );
    boolean getNull_State();
    void setNull_State();

    Date getDeadline();
    void setDeadline( Date value );
    boolean getNull_Deadline();
    void setNull_Deadline();

    String getNote();
    void setNote( String value );
    boolean getNull_Note();
    void setNull_Note();

    Ticket getTicket() throws DataNotFoundException;
    void setTicket( Ticket value );
    boolean getNull_Ticket();
    void setNull_Ticket();

    /**
     * Responsible is typed as Employee, so only an Employee entity can be assigned.
     */
    Employee getResponsible() throws DataNotFoundException;
    void setResponsible( Employee value );
    boolean getNull_Responsible();
    void setNull_Responsible();

    /**
     * Messages is set and cleared as a whole, as a raw Collection with no declared element type.
     */
    Collection getMessages();
    void setMessages( Collection value );
    boolean getNull_Messages();
    void setNull_Messages();
}

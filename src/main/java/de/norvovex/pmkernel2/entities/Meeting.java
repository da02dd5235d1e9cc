package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;
import java.util.Date;

/**
 * A meeting with its attendees. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Meeting extends Entity {

    final static String DEFAULT_Id = null;
    final static String DEFAULT_Title = null;
    final static String DEFAULT_Topic = null;
    final static String DEFAULT_Location = null;
    /**
     * The date constants and accessors spell out java.util.Date, the same type the import names,
     * so they are the same type as the dates of the other entities.
     */
    final static java.util.Date DEFAULT_Start = null;
    final static java.util.Date DEFAULT_End = null;
    final static java.util.Collection DEFAULT_AttendeesCustomer = null;
    final static java.util.Collection DEFAULT_AttendeesClient = null;
    final static java.util.Collection DEFAULT_AttendeesPartner = null;
    final static Entity DEFAULT_ParentMeeting = null;
    final static java.util.Collection DEFAULT_SubMeetings = null;
    final static String DEFAULT_Notes = null;
    final static String DEFAULT_Type = null;
    final static java.util.Date DEFAULT_Time = null;
    final static Employee DEFAULT_InvitedBy = null;
    final static Employee DEFAULT_RecordedBy = null;
    final static java.util.Collection DEFAULT_Distribution = null;
    final static java.util.Collection DEFAULT_DistributionContacts = null;
    final static java.util.Collection DEFAULT_Entries = null;
    final static java.util.Collection DEFAULT_Projects = null;
    final static java.util.Collection DEFAULT_ProjectIssues = null;
    final static java.util.Collection DEFAULT_Todos = null;
    final static java.util.Collection DEFAULT_Programs = null;
    final static java.util.Collection DEFAULT_Portfolios = null;
    final static java.util.Collection DEFAULT_Customers = null;

    String getId();
    void setId( String value );
    boolean getNull_Id();
    void setNull_Id();

    String getTitle();
    void setTitle( String value );
    boolean getNull_Title();
    void setNull_Title();

    String getTopic();
    void setTopic( String value );
    boolean getNull_Topic();
    void setNull_Topic();

    String getLocation();
    void setLocation( String value );
    boolean getNull_Location();
    void setNull_Location();

    /**
     * Start and End are independent properties; nothing here requires End to follow Start, or both
     * to be set.
     */
    java.util.Date getStart();
    void setStart( java.util.Date value );
    boolean getNull_Start();
    void setNull_Start();

    java.util.Date getEnd();
    void setEnd( java.util.Date value );
    boolean getNull_End();
    void setNull_End();

    /**
     * Attendees are split into three separate collections, Customer, Client and Partner, each set
     * and cleared on its own.
     */
    java.util.Collection getAttendeesCustomer();
    void setAttendeesCustomer( java.util.Collection value );
    boolean getNull_AttendeesCustomer();
    void setNull_AttendeesCustomer();

    java.util.Collection getAttendeesClient();
    void setAttendeesClient( java.util.Collection value );
    boolean getNull_AttendeesClient();
    void setNull_AttendeesClient();

    java.util.Collection getAttendeesPartner();
    void setAttendeesPartner( java.util.Collection value );
    boolean getNull_AttendeesPartner();
    void setNull_AttendeesPartner();

    /**
     * The parent is typed as the general Entity rather than Meeting, so the signature accepts any
     * entity, and reading it declares DataNotFoundException.
     */
    Entity getParentMeeting() throws DataNotFoundException;
    void setParentMeeting( Entity value );
    boolean getNull_ParentMeeting();
    void setNull_ParentMeeting();

    /**
     * SubMeetings is held apart from ParentMeeting; through this interface, setting one side does
     * not update the other.
     */
    java.util.Collection getSubMeetings();
    void setSubMeetings( java.util.Collection value );
    boolean getNull_SubMeetings();
    void setNull_SubMeetings();

    String getNotes();
    void setNotes( String value );
    boolean getNull_Notes();
    void setNull_Notes();

    String getType();
    void setType( String value );
    boolean getNull_Type();
    void setNull_Type();

    /**
     * Time is a further Date property next to Start and End, with its own null state.
     */
    java.util.Date getTime();
    void setTime( java.util.Date value );
    boolean getNull_Time();
    void setNull_Time();

    /**
     * InvitedBy and RecordedBy are both Employee references; they may name the same employee or
     * stay unset independently.
     */
    Employee getInvitedBy() throws DataNotFoundException;
    void setInvitedBy( Employee value );
    boolean getNull_InvitedBy();
    void setNull_InvitedBy();

    Employee getRecordedBy() throws DataNotFoundException;
    void setRecordedBy( Employee value );
    boolean getNull_RecordedBy();
    void setNull_RecordedBy();

    java.util.Collection getDistribution();
    void setDistribution( java.util.Collection value );
    boolean getNull_Distribution();
    void setNull_Distribution();

    /**
     * DistributionContacts is a collection distinct from Distribution, so each list is replaced
     * and cleared separately.
     */
    java.util.Collection getDistributionContacts();
    void setDistributionContacts( java.util.Collection value );
    boolean getNull_DistributionContacts();
    void setNull_DistributionContacts();

    java.util.Collection getEntries();
    void setEntries( java.util.Collection value );
    boolean getNull_Entries();
    void setNull_Entries();

    /**
     * The link collections from Projects through Customers are raw, with no element type fixed by
     * the interface.
     */
    java.util.Collection getProjects();
    void setProjects( java.util.Collection value );
    boolean getNull_Projects();
    void setNull_Projects();

    java.util.Collection getProjectIssues();
    void setProjectIssues( java.util.Collection value );
    boolean getNull_ProjectIssues();
    void setNull_ProjectIssues();

    java.util.Collection getTodos();
    void setTodos( java.util.Collection value );
    boolean getNull_Todos();
    void setNull_Todos();

    java.util.Collection getPrograms();
    void setPrograms( java.util.Collection value );
    boolean getNull_Programs();
    void setNull_Programs();

    java.util.Collection getPortfolios();
    void setPortfolios( java.util.Collection value );
    boolean getNull_Portfolios();
    void setNull_Portfolios();

    java.util.Collection getCustomers();
    void setCustomers( java.util.Collection value );
    boolean getNull_Customers();
    void setNull_Customers();

    /**
     * Closed is a primitive boolean with no DEFAULT_ constant, so only getNull_Closed tells an
     * unset flag apart from false.
     */
    boolean getClosed();
    void setClosed( boolean value );
    boolean getNull_Closed();
    void setNull_Closed();
}

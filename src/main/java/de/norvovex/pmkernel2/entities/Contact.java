/*
 * Declares a contact person as accessors per property: a typed getter and setter, getNull_ to test
 * for unset and setNull_ to clear. Most properties are text. Customer is a reference whose getter
 * declares DataNotFoundException, Blocked and Private are primitive flags, and Actions is a raw
 * collection. Every DEFAULT_ constant is null, and the two flags have none.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;

/**
 * A contact person of a customer. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Contact extends Entity {

    final static String DEFAULT_Number = null;
    final static Customer DEFAULT_Customer = null;
    final static String DEFAULT_Gender = null;
    final static String DEFAULT_Title = null;
    final static String DEFAULT_ContactFirstName = null;
    final static String DEFAULT_ContactName = null;
    final static String DEFAULT_Department = null;
    final static String DEFAULT_Function = null;
    final static String DEFAULT_PhoneNumber = null;
    final static String DEFAULT_PhonePrivate = null;
    final static String DEFAULT_Handy = null;
    final static String DEFAULT_FaxNumber = null;
    final static String DEFAULT_Email = null;
    final static String DEFAULT_Address = null;
    final static String DEFAULT_PostalCode = null;
    final static String DEFAULT_City = null;
    final static String DEFAULT_Country = null;
    final static String DEFAULT_ReasonForBlocking = null;
    final static String DEFAULT_Note = null;
    final static String DEFAULT_NotesKey = null;
    final static Collection DEFAULT_Actions = null;

    String getNumber();
    void setNumber( String value );
    boolean getNull_Number();
    void setNull_Number();

    /**
     * Uses the fully qualified name of the same DataNotFoundException type the other entity
     * interfaces import; callers must catch it when reading the customer.
     */
    Customer getCustomer() throws com.infodesire.v20.datastore.DataNotFoundException;
    void setCustomer( Customer value );
    boolean getNull_Customer();
    void setNull_Customer();

    String getGender();
    void setGender( String value );
    boolean getNull_Gender();
    void setNull_Gender();

    String getTitle();
    void setTitle( String value );
    boolean getNull_Title();
    void setNull_Title();

    String getContactFirstName();
    void setContactFirstName( String value );
    boolean getNull_ContactFirstName();
    void setNull_ContactFirstName();

    String getContactName();
    void setContactName( String value );
    boolean getNull_ContactName();
    void setNull_ContactName();

    String getDepartment();
    void setDepartment( String value );
    boolean getNull_Department();
    void setNull_Department();

    String getFunction();
    void setFunction( String value );
    boolean getNull_Function();
    void setNull_Function();

    String getPhoneNumber();
    void setPhoneNumber( String value );
    boolean getNull_PhoneNumber();
    void setNull_PhoneNumber();

    String getPhonePrivate();
    void setPhonePrivate( String value );
    boolean getNull_PhonePrivate();
    void setNull_PhonePrivate();

    String getHandy();
    void setHandy( String value );
    boolean getNull_Handy();
    void setNull_Handy();

    String getFaxNumber();
    void setFaxNumber( String value );
    boolean getNull_FaxNumber();
    void setNull_FaxNumber();

    String getEmail();
    void setEmail( String value );
    boolean getNull_Email();
    void setNull_Email();

    /**
     * The contact carries its own postal fields as plain text, separate from the Address entity
     * that refers to a customer.
     */
    String getAddress();
    void setAddress( String value );
    boolean getNull_Address();
    void setNull_Address();

    String getPostalCode();
    void setPostalCode( String value );
    boolean getNull_PostalCode();
    void setNull_PostalCode();

    String getCity();
    void setCity( String value );
    boolean getNull_City();
    void setNull_City();

    String getCountry();
    void setCountry( String value );
    boolean getNull_Country();
    void setNull_Country();

    /**
     * Blocked returns a primitive boolean without a DEFAULT_ constant, so only getNull_Blocked
     * tells an unset flag apart from false.
     */
    boolean getBlocked();
    void setBlocked( boolean value );
    boolean getNull_Blocked();
    void setNull_Blocked();

    /**
     * ReasonForBlocking is stored apart from Blocked; this interface does not tie setting or
     * clearing one to the other.
     */
    String getReasonForBlocking();
    void setReasonForBlocking( String value );
    boolean getNull_ReasonForBlocking();
    void setNull_ReasonForBlocking();

    /**
     * Private, like Blocked, needs getNull_Private to tell unset apart from false.
     */
    boolean getPrivate();
    void setPrivate( boolean value );
    boolean getNull_Private();
    void setNull_Private();

    String getNote();
    void setNote( String value );
    boolean getNull_Note();
    void setNull_Note();

    String getNotesKey();
    void setNotesKey( String value );
    boolean getNull_NotesKey();
    void setNull_NotesKey();

    /**
     * Actions is a raw Collection whose element type the interface leaves open; it is set and
     * cleared as a whole.
     */
    Collection getActions();
    void setActions( Collection value );
    boolean getNull_Actions();
    void setNull_Actions();
}

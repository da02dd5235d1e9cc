/*
 * Holds a detached, in-memory copy of a contact: each attribute sits in its own SnapshotValue
 * field and has four accessors, a getter that falls back to a default when the field is unset, a
 * setter that wraps the new value, a getNull_ test and a setNull_ reset. The copying constructor
 * fills every field from any Contact through these setters, so later reads come from the
 * snapshot's own fields rather than from the source object. The contact number doubles as the id.
 * The entity lifecycle methods required by the entity contract touch no datastore here and return
 * fixed values.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;

import de.norvovex.pmkernel2.entities.Contact;
import de.norvovex.pmkernel2.entities.Customer;

import java.util.Collection;

public class ContactSnapshot
    extends AbstractSnapshotEntity
    implements Contact {

    /**
     * Each attribute field is either null, meaning never set or cleared by its setNull_ method, or
     * a SnapshotValue wrapping the last value given to the setter; setters replace the wrapper
     * instead of changing it.
     */
    private SnapshotValue number;
    private SnapshotValue customer;
    private SnapshotValue gender;
    private SnapshotValue title;
    private SnapshotValue contactFirstName;
    private SnapshotValue contactName;
    private SnapshotValue department;
    private SnapshotValue function;
    private SnapshotValue phoneNumber;
    private SnapshotValue phonePrivate;
    private SnapshotValue handy;
    private SnapshotValue faxNumber;
    private SnapshotValue email;
    private SnapshotValue address;
    private SnapshotValue postalCode;
    private SnapshotValue city;
    private SnapshotValue country;
    private SnapshotValue blocked;
    private SnapshotValue reasonForBlocking;
    private SnapshotValue Private;
    private SnapshotValue note;
    private SnapshotValue notesKey;
    private SnapshotValue actions;

    /**
     * Leaves every field null, so each getter returns its default and each getNull_ method reports
     * true until a setter is called.
     */
    public ContactSnapshot () {
    }

    /**
     * Create a clone of another entity.
     */
    public ContactSnapshot (Contact original) {
        // Copies through the public setters, each of which stores a fresh SnapshotValue, so
        // afterwards every field except possibly customer holds a wrapper, even where the
        // original's getter only returned a default.
        setNumber(original.getNumber());
        // A DataNotFoundException while resolving the original's customer is swallowed and leaves
        // customer null, so the snapshot is still built and its getCustomer then yields
        // DEFAULT_Customer instead of failing.
        try { setCustomer(original.getCustomer()); } catch (DataNotFoundException ex) { }
        setGender(original.getGender());
        setTitle(original.getTitle());
        setContactFirstName(original.getContactFirstName());
        setContactName(original.getContactName());
        setDepartment(original.getDepartment());
        setFunction(original.getFunction());
        setPhoneNumber(original.getPhoneNumber());
        setPhonePrivate(original.getPhonePrivate());
        setHandy(original.getHandy());
        setFaxNumber(original.getFaxNumber());
        setEmail(original.getEmail());
        setAddress(original.getAddress());
        setPostalCode(original.getPostalCode());
        setCity(original.getCity());
        setCountry(original.getCountry());
        // Blocked and Private are copied as primitive booleans, so the copy cannot learn whether
        // the original had them unset; it stores the true or false the original's getter reports,
        // and its own field is no longer null afterwards.
        setBlocked(original.getBlocked());
        setReasonForBlocking(original.getReasonForBlocking());
        setPrivate(original.getPrivate());
        setNote(original.getNote());
        setNotesKey(original.getNotesKey());
        setActions(original.getActions());
    }

    /**
     * Checking getNull_ first keeps a missing wrapper from reaching stringValue(); for example,
     * after setNull_Number() this returns DEFAULT_Number instead of throwing a
     * NullPointerException.
     */
    public String getNumber () {
        if (getNull_Number()) { return DEFAULT_Number; }
        return number.stringValue();
    }

    public void setNumber (String value) {
        number = new SnapshotValue(value);
    }

    /**
     * True in two cases: the reference is null because the field was never set or was cleared, or
     * the stored wrapper itself reports a null value; the getter treats both alike.
     */
    public boolean getNull_Number () {
        return (number == null) || number.isNull();
    }

    /**
     * Drops the wrapper entirely, which is the same state a fresh snapshot starts in.
     */
    public void setNull_Number () {
        number = null;
    }


    /**
     * entityValue() yields the stored entity, which is cast to Customer; this method's throws
     * clause is why the copying constructor wraps its getCustomer call in a try.
     */
    public Customer getCustomer () throws com.infodesire.v20.datastore.DataNotFoundException {
        if (getNull_Customer()) { return DEFAULT_Customer; }
        return (Customer) customer.entityValue();
    }

    /**
     * Accepts only a Customer, so a value stored through this setter matches the cast that
     * getCustomer applies when reading it back.
     */
    public void setCustomer (Customer value) {
        customer = new SnapshotValue(value);
    }

    public boolean getNull_Customer () {
        return (customer == null) || customer.isNull();
    }

    public void setNull_Customer () {
        customer = null;
    }


    /**
     * The String attributes from gender through notesKey follow the same four-method pattern as
     * number, each falling back to its own DEFAULT_ constant.
     */
    public String getGender () {
        if (getNull_Gender()) { return DEFAULT_Gender; }
        return gender.stringValue();
    }

    public void setGender (String value) {
        gender = new SnapshotValue(value);
    }

    public boolean getNull_Gender () {
        return (gender == null) || gender.isNull();
    }

    public void setNull_Gender () {
        gender = null;
    }


    public String getTitle () {
        if (getNull_Title()) { return DEFAULT_Title; }
        return title.stringValue();
    }

    public void setTitle (String value) {
        title = new SnapshotValue(value);
    }

    public boolean getNull_Title () {
        return (title == null) || title.isNull();
    }

    public void setNull_Title () {
        title = null;
    }


    public String getContactFirstName () {
        if (getNull_ContactFirstName()) { return DEFAULT_ContactFirstName; }
        return contactFirstName.stringValue();
    }

    public void setContactFirstName (String value) {
        contactFirstName = new SnapshotValue(value);
    }

    public boolean getNull_ContactFirstName () {
        return (contactFirstName == null) || contactFirstName.isNull();
    }

    public void setNull_ContactFirstName () {
        contactFirstName = null;
    }


    public String getContactName () {
        if (getNull_ContactName()) { return DEFAULT_ContactName; }
        return contactName.stringValue();
    }

    public void setContactName (String value) {
        contactName = new SnapshotValue(value);
    }

    public boolean getNull_ContactName () {
        return (contactName == null) || contactName.isNull();
    }

    public void setNull_ContactName () {
        contactName = null;
    }


    public String getDepartment () {
        if (getNull_Department()) { return DEFAULT_Department; }
        return department.stringValue();
    }

    public void setDepartment (String value) {
        department = new SnapshotValue(value);
    }

    public boolean getNull_Department () {
        return (department == null) || department.isNull();
    }

    public void setNull_Department () {
        department = null;
    }


    public String getFunction () {
        if (getNull_Function()) { return DEFAULT_Function; }
        return function.stringValue();
    }

    public void setFunction (String value) {
        function = new SnapshotValue(value);
    }

    public boolean getNull_Function () {
        return (function == null) || function.isNull();
    }

    public void setNull_Function () {
        function = null;
    }


    public String getPhoneNumber () {
        if (getNull_PhoneNumber()) { return DEFAULT_PhoneNumber; }
        return phoneNumber.stringValue();
    }

    public void setPhoneNumber (String value) {
        phoneNumber = new SnapshotValue(value);
    }

    public boolean getNull_PhoneNumber () {
        return (phoneNumber == null) || phoneNumber.isNull();
    }

    public void setNull_PhoneNumber () {
        phoneNumber = null;
    }


    public String getPhonePrivate () {
        if (getNull_PhonePrivate()) { return DEFAULT_PhonePrivate; }
        return phonePrivate.stringValue();
    }

    public void setPhonePrivate (String value) {
        phonePrivate = new SnapshotValue(value);
    }

    public boolean getNull_PhonePrivate () {
        return (phonePrivate == null) || phonePrivate.isNull();
    }

    public void setNull_PhonePrivate () {
        phonePrivate = null;
    }


    public String getHandy () {
        if (getNull_Handy()) { return DEFAULT_Handy; }
        return handy.stringValue();
    }

    public void setHandy (String value) {
        handy = new SnapshotValue(value);
    }

    public boolean getNull_Handy () {
        return (handy == null) || handy.isNull();
    }

    public void setNull_Handy () {
        handy = null;
    }


    public String getFaxNumber () {
        if (getNull_FaxNumber()) { return DEFAULT_FaxNumber; }
        return faxNumber.stringValue();
    }

    public void setFaxNumber (String value) {
        faxNumber = new SnapshotValue(value);
    }

    public boolean getNull_FaxNumber () {
        return (faxNumber == null) || faxNumber.isNull();
    }

    public void setNull_FaxNumber () {
        faxNumber = null;
    }


    public String getEmail () {
        if (getNull_Email()) { return DEFAULT_Email; }
        return email.stringValue();
    }

    public void setEmail (String value) {
        email = new SnapshotValue(value);
    }

    public boolean getNull_Email () {
        return (email == null) || email.isNull();
    }

    public void setNull_Email () {
        email = null;
    }


    public String getAddress () {
        if (getNull_Address()) { return DEFAULT_Address; }
        return address.stringValue();
    }

    public void setAddress (String value) {
        address = new SnapshotValue(value);
    }

    public boolean getNull_Address () {
        return (address == null) || address.isNull();
    }

    public void setNull_Address () {
        address = null;
    }


    public String getPostalCode () {
        if (getNull_PostalCode()) { return DEFAULT_PostalCode; }
        return postalCode.stringValue();
    }

    public void setPostalCode (String value) {
        postalCode = new SnapshotValue(value);
    }

    public boolean getNull_PostalCode () {
        return (postalCode == null) || postalCode.isNull();
    }

    public void setNull_PostalCode () {
        postalCode = null;
    }


    public String getCity () {
        if (getNull_City()) { return DEFAULT_City; }
        return city.stringValue();
    }

    public void setCity (String value) {
        city = new SnapshotValue(value);
    }

    public boolean getNull_City () {
        return (city == null) || city.isNull();
    }

    public void setNull_City () {
        city = null;
    }


    public String getCountry () {
        if (getNull_Country()) { return DEFAULT_Country; }
        return country.stringValue();
    }

    public void setCountry (String value) {
        country = new SnapshotValue(value);
    }

    public boolean getNull_Country () {
        return (country == null) || country.isNull();
    }

    public void setNull_Country () {
        country = null;
    }


    /**
     * Unlike the String getters there is no DEFAULT_ constant here: an unset flag reads as false,
     * so only getNull_Blocked tells an unset flag from an explicit false.
     */
    public boolean getBlocked () {
        if (getNull_Blocked()) { return false; }
        return blocked.booleanValue();
    }

    /**
     * Takes a primitive, so this setter can never store an unset value; only setNull_Blocked
     * returns the field to the unset state.
     */
    public void setBlocked (boolean value) {
        blocked = new SnapshotValue(value);
    }

    public boolean getNull_Blocked () {
        return (blocked == null) || blocked.isNull();
    }

    public void setNull_Blocked () {
        blocked = null;
    }


    public String getReasonForBlocking () {
        if (getNull_ReasonForBlocking()) { return DEFAULT_ReasonForBlocking; }
        return reasonForBlocking.stringValue();
    }

    public void setReasonForBlocking (String value) {
        reasonForBlocking = new SnapshotValue(value);
    }

    public boolean getNull_ReasonForBlocking () {
        return (reasonForBlocking == null) || reasonForBlocking.isNull();
    }

    public void setNull_ReasonForBlocking () {
        reasonForBlocking = null;
    }


    /**
     * Same rule as blocked: unset reads as false, and getNull_Private is the way to tell unset
     * from false.
     */
    public boolean getPrivate () {
        if (getNull_Private()) { return false; }
        return Private.booleanValue();
    }

    public void setPrivate (boolean value) {
        Private = new SnapshotValue(value);
    }

    public boolean getNull_Private () {
        return (Private == null) || Private.isNull();
    }

    public void setNull_Private () {
        Private = null;
    }


    public String getNote () {
        if (getNull_Note()) { return DEFAULT_Note; }
        return note.stringValue();
    }

    public void setNote (String value) {
        note = new SnapshotValue(value);
    }

    public boolean getNull_Note () {
        return (note == null) || note.isNull();
    }

    public void setNull_Note () {
        note = null;
    }


    public String getNotesKey () {
        if (getNull_NotesKey()) { return DEFAULT_NotesKey; }
        return notesKey.stringValue();
    }

    public void setNotesKey (String value) {
        notesKey = new SnapshotValue(value);
    }

    public boolean getNull_NotesKey () {
        return (notesKey == null) || notesKey.isNull();
    }

    public void setNull_NotesKey () {
        notesKey = null;
    }


    /**
     * Returns a raw Collection with no element type, so callers must cast the elements they take
     * out of it.
     */
    public Collection getActions () {
        if (getNull_Actions()) { return DEFAULT_Actions; }
        return actions.collectionValue();
    }

    public void setActions (Collection value) {
        actions = new SnapshotValue(value);
    }

    public boolean getNull_Actions () {
        return (actions == null) || actions.isNull();
    }

    public void setNull_Actions () {
        actions = null;
    }


    /**
     * The snapshot has no separate key: the id is the contact number, so getId returns
     * DEFAULT_Number when no number is set, and setId("K-17") followed by getNumber() yields
     * "K-17".
     */
    public String getId () {
        return getNumber();
    }

    public void setId (String value) {
        setNumber(value);
    }


    /**
     * Field names are matched case-sensitively against the attribute names, including "Private"
     * with a capital P, and a name outside the list yields false; a null argument throws a
     * NullPointerException at the first equals call. The test looks only at whether the field
     * reference is null, not at SnapshotValue.isNull().
     */
    @Override
    public boolean has (String field) {
        if ( field.equals("number") ) return number == null;
        if ( field.equals("customer") ) return customer == null;
        if ( field.equals("gender") ) return gender == null;
        if ( field.equals("title") ) return title == null;
        if ( field.equals("contactFirstName") ) return contactFirstName == null;
        if ( field.equals("contactName") ) return contactName == null;
        if ( field.equals("department") ) return department == null;
        if ( field.equals("function") ) return function == null;
        if ( field.equals("phoneNumber") ) return phoneNumber == null;
        if ( field.equals("phonePrivate") ) return phonePrivate == null;
        if ( field.equals("handy") ) return handy == null;
        if ( field.equals("faxNumber") ) return faxNumber == null;
        if ( field.equals("email") ) return email == null;
        if ( field.equals("address") ) return address == null;
        if ( field.equals("postalCode") ) return postalCode == null;
        if ( field.equals("city") ) return city == null;
        if ( field.equals("country") ) return country == null;
        if ( field.equals("blocked") ) return blocked == null;
        if ( field.equals("reasonForBlocking") ) return reasonForBlocking == null;
        if ( field.equals("Private") ) return Private == null;
        if ( field.equals("note") ) return note == null;
        if ( field.equals("notesKey") ) return notesKey == null;
        if ( field.equals("actions") ) return actions == null;
        return false;
    }


    /**
     * Not implemented
     */
    @Override
    public EntityType getEntityType () {
    return null;
    }


    /**
     * Not implemented
     */
    @Override
    public EntityRealm getRealm () {
    return null;
    }


    /**
     * Not implemented
     */
    @Override
    public DocumentValidity checkValid () {
    return null;
    }


    /**
     * Not implemented
     */
    @Override
    public void save ()
        throws com.infodesire.v20.application.ApplicationException,
        com.infodesire.v20.datastore.DatastoreException {
    }


    /**
     * Not implemented
     */
    @Override
    public void save (com.infodesire.v20.datastore.UpdateHints updateHints)
        throws com.infodesire.v20.application.ApplicationException,
        com.infodesire.v20.datastore.DatastoreException {
    }


    /**
     * Not implemented
     */
    @Override
    public void remove ()
        throws com.infodesire.v20.application.ApplicationException,
        com.infodesire.v20.datastore.DatastoreException {
    }


    /**
     * Not implemented
     */
    @Override
    public boolean getRemoveAllowed () {
    // Removal is reported as not allowed, while getUpdateAllowed and getReadAllowed below report
    // true; none of these values depend on the snapshot's fields.
    return false;
    }


    /**
     * Not implemented
     */
    @Override
    public boolean getUpdateAllowed () {
    return true;
    }


    /**
     * Not implemented
     */
    @Override
    public String getCaption (boolean includeType) {
    return null;
    }


    /**
     * Not implemented
     */
    @Override
    public void reload () throws com.infodesire.v20.datastore.DatastoreException {
    }


    /**
     * Not implemented
     */
    public boolean equals (Entity entity) {
    // This overloads rather than overrides Object.equals, so code comparing through an Object
    // reference, such as collections, still uses Object.equals(Object); this method answers false
    // for every argument.
    return false;
    }


    /**
     * Not implemented
     */
    public boolean isPersistent () {
    return false;
    }


    /**
     * Not implemented
     */
    @Override
    public boolean getReadAllowed () {
    return true;
    }


    /**
     * Not implemented
     */
    @Override
    public com.infodesire.v20.gui.View createView (com.infodesire.v20.application.Application application) {
    return null;
    }


    /**
     * Not implemented.
     */
    @Override
    public IndividualAccessRights getIndividualAccessRights () {
        return null;
    }


    /**
     * Not implemented.
     */
    @Override
    public void setIndividualAccessRights (IndividualAccessRights individualAccessRights) {
    }


    /**
     * Not implemented.
     */
    @Override
    public boolean rightsHaveChanged () {
        return false;
    }


}

/*
 * Presents an address record as typed getters and setters over a string-keyed named data store,
 * inherited as data and tagged with the ADDRESS realm type and the name Address. Each of the eight
 * properties maps to one key and has four accessors: read, write, test for null and clear to null.
 * The four constructors differ only in where that data store comes from. getId and setId reuse the
 * Address key, so the identifier and the Address property are one stored value.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.pmkernel2.entities.Address;
import de.norvovex.pmkernel2.entities.Customer;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;

public class AddressImpl
        extends AbstractEntityImpl
    implements Address {


    public AddressImpl( EntityRealm realm, NamedDataSupport data ) {
        super( realm, PMKernelEntityRealmType.ADDRESS, data, "Address" );
    }


    /**
     * Wraps the document in a DocumentNamedDataSupport. The realm is cast to AbstractEntityRealm,
     * so any other EntityRealm implementation fails here with a ClassCastException.
     */
    public AddressImpl( EntityRealm realm, Document document ) {
        super( realm, PMKernelEntityRealmType.ADDRESS, new DocumentNamedDataSupport( (AbstractEntityRealm) realm, document ), "Address" );
    }


    /**
     * Starts from a new, empty SimpleNamedDataSupport rather than from a document.
     */
    public AddressImpl( EntityRealm realm ) {
        super( realm, PMKernelEntityRealmType.ADDRESS, new SimpleNamedDataSupport(), "Address" );
    }


    /**
     * Builds on the store that entity.getData() returns. That call runs before super, so a null
     * entity throws a NullPointerException and no address is created.
     */
    public AddressImpl( EntityRealm realm, AbstractEntityImpl entity ) {
        super( realm, PMKernelEntityRealmType.ADDRESS, entity.getData(), "Address" );
    }


    public String getAddress() {
        return data.stringValue( "Address" );
    }


    public void setAddress( String value ) {
        data.setValue( "Address", value );
    }


    /**
     * Asks the store whether the Address key is null. setNull_Address sets that state through
     * data.setNull.
     */
    public boolean getNull_Address() {
        return data.getNull( "Address" );
    }


    public void setNull_Address() {
        data.setNull( "Address" );
    }


    /**
     * The stored reference is resolved by entityValue and then cast. A missing record surfaces as
     * DataNotFoundException, and a stored entity that is not a Customer surfaces as
     * ClassCastException.
     */
    public Customer getCustomer()throws DataNotFoundException {
        return (Customer) data.entityValue( "Customer" );
    }


    public void setCustomer( Customer value ) {
        data.setValue( "Customer", value );
    }


    public boolean getNull_Customer() {
        return data.getNull( "Customer" );
    }


    public void setNull_Customer() {
        data.setNull( "Customer" );
    }


    public String getStreet() {
        return data.stringValue( "Street" );
    }


    public void setStreet( String value ) {
        data.setValue( "Street", value );
    }


    public boolean getNull_Street() {
        return data.getNull( "Street" );
    }


    public void setNull_Street() {
        data.setNull( "Street" );
    }


    public String getPostalCode() {
        return data.stringValue( "PostalCode" );
    }


    public void setPostalCode( String value ) {
        data.setValue( "PostalCode", value );
    }


    public boolean getNull_PostalCode() {
        return data.getNull( "PostalCode" );
    }


    public void setNull_PostalCode() {
        data.setNull( "PostalCode" );
    }


    public String getCity() {
        return data.stringValue( "City" );
    }


    public void setCity( String value ) {
        data.setValue( "City", value );
    }


    public boolean getNull_City() {
        return data.getNull( "City" );
    }


    public void setNull_City() {
        data.setNull( "City" );
    }


    public String getCountry() {
        return data.stringValue( "Country" );
    }


    public void setCountry( String value ) {
        data.setValue( "Country", value );
    }


    public boolean getNull_Country() {
        return data.getNull( "Country" );
    }


    public void setNull_Country() {
        data.setNull( "Country" );
    }


    public String getAddressCode() {
        return data.stringValue( "AddressCode" );
    }


    public void setAddressCode( String value ) {
        data.setValue( "AddressCode", value );
    }


    public boolean getNull_AddressCode() {
        return data.getNull( "AddressCode" );
    }


    public void setNull_AddressCode() {
        data.setNull( "AddressCode" );
    }


    public String getAddressType() {
        return data.stringValue( "AddressType" );
    }


    public void setAddressType( String value ) {
        data.setValue( "AddressType", value );
    }


    public boolean getNull_AddressType() {
        return data.getNull( "AddressType" );
    }


    public void setNull_AddressType() {
        data.setNull( "AddressType" );
    }


    /**
     * The identifier is the Address value. setId("A-7") writes the Address key, so a following
     * getAddress reads that same entry, and clearing Address with setNull_Address clears the
     * identifier too.
     */
    public String getId() {
        return getAddress();
    }


    public void setId( String value ) {
        setAddress( value );
    }


}

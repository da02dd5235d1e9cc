/*
 * Holds a detached, in-memory copy of an address, with each of the eight properties in its own
 * SnapshotValue field rather than in a data store. A field counts as null when it was never set,
 * when its setNull_ method cleared it, or when its SnapshotValue reports isNull. In those cases
 * the getter answers with the DEFAULT_ constant for that property. The copying constructor fills
 * the fields from any Address, and the Entity methods at the end answer with fixed values instead
 * of reaching a realm or datastore.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel2.entities.Address;
import de.norvovex.pmkernel2.entities.Customer;

public class AddressSnapshot
        extends AbstractSnapshotEntity
    implements Address {

    /**
     * Each field is null until its setter runs. The setNull_ methods put it back to null rather
     * than storing an empty SnapshotValue.
     */
    private SnapshotValue address;
    private SnapshotValue customer;
    private SnapshotValue street;
    private SnapshotValue postalCode;
    private SnapshotValue city;
    private SnapshotValue country;
    private SnapshotValue addressCode;
    private SnapshotValue addressType;


    /**
     * Leaves every field unset, so every getNull_ method returns true and every getter returns its
     * DEFAULT_ value until a setter is called.
     */
    public AddressSnapshot() {
    }


    /**
     * Copies through the original's getters, so null flags do not travel. A field that is null in
     * a snapshot original arrives here as that original's DEFAULT_ value, stored in a new
     * SnapshotValue.
     */
    public AddressSnapshot( Address original ) {
        setAddress( original.getAddress() );
        // A Customer that cannot be found is dropped. The exception is swallowed and customer
        // stays unset, so this snapshot reports getNull_Customer as true and returns
        // DEFAULT_Customer.
        try {
            setCustomer( original.getCustomer() );
        } catch (DataNotFoundException ignored) {}
        setStreet( original.getStreet() );
        setPostalCode( original.getPostalCode() );
        setCity( original.getCity() );
        setCountry( original.getCountry() );
        setAddressCode( original.getAddressCode() );
        setAddressType( original.getAddressType() );
    }

    
    /**
     * Checks getNull_Address first, which also keeps the next line from dereferencing a null
     * field.
     */
    public String getAddress() {
        if( getNull_Address() ) {
            return DEFAULT_Address;
        } 
        return address.stringValue();
    }


    public void setAddress( String value ) {
        this.address = new SnapshotValue( value );
    }


    public boolean getNull_Address() {
        return this.address == null || this.address.isNull();
    }


    public void setNull_Address() {
        this.address = null;
    }


    /**
     * Returns DEFAULT_Customer without touching the SnapshotValue when the field is null.
     * Otherwise the held entity is cast, and a value that is not a Customer raises a
     * ClassCastException.
     */
    public Customer getCustomer()throws DataNotFoundException {
        if( getNull_Customer() ) {
            return DEFAULT_Customer;
        } 
        return (Customer) customer.entityValue();
    }


    public void setCustomer( Customer value ) {
        this.customer = new SnapshotValue( value );
    }


    public boolean getNull_Customer() {
        return this.customer == null || this.customer.isNull();
    }


    public void setNull_Customer() {
        this.customer = null;
    }


    public String getStreet() {
        if( getNull_Street() ) {
            return DEFAULT_Street;
        } 
        return street.stringValue();
    }


    public void setStreet( String value ) {
        this.street = new SnapshotValue( value );
    }


    public boolean getNull_Street() {
        return this.street == null || this.street.isNull();
    }


    public void setNull_Street() {
        this.street = null;
    }


    public String getPostalCode() {
        if( getNull_PostalCode() ) {
            return DEFAULT_PostalCode;
        } 
        return postalCode.stringValue();
    }


    public void setPostalCode( String value ) {
        this.postalCode = new SnapshotValue( value );
    }


    public boolean getNull_PostalCode() {
        return this.postalCode == null || this.postalCode.isNull();
    }


    public void setNull_PostalCode() {
        this.postalCode = null;
    }


    public String getCity() {
        if( getNull_City() ) {
            return DEFAULT_City;
        } 
        return city.stringValue();
    }


    public void setCity( String value ) {
        this.city = new SnapshotValue( value );
    }


    public boolean getNull_City() {
        return this.city == null || this.city.isNull();
    }


    public void setNull_City() {
        this.city = null;
    }


    public String getCountry() {
        if( getNull_Country() ) {
            return DEFAULT_Country;
        } 
        return country.stringValue();
    }


    public void setCountry( String value ) {
        this.country = new SnapshotValue( value );
    }


    public boolean getNull_Country() {
        return this.country == null || this.country.isNull();
    }


    public void setNull_Country() {
        this.country = null;
    }


    public String getAddressCode() {
        if( getNull_AddressCode() ) {
            return DEFAULT_AddressCode;
        } 
        return addressCode.stringValue();
    }


    public void setAddressCode( String value ) {
        this.addressCode = new SnapshotValue( value );
    }


    public boolean getNull_AddressCode() {
        return this.addressCode == null || this.addressCode.isNull();
    }


    public void setNull_AddressCode() {
        this.addressCode = null;
    }


    public String getAddressType() {
        if( getNull_AddressType() ) {
            return DEFAULT_AddressType;
        } 
        return addressType.stringValue();
    }


    public void setAddressType( String value ) {
        this.addressType = new SnapshotValue( value );
    }


    public boolean getNull_AddressType() {
        return this.addressType == null || this.addressType.isNull();
    }


    public void setNull_AddressType() {
        this.addressType = null;
    }


    /**
     * The identifier and the Address property share the field address, so setId and setAddress
     * overwrite each other. On an empty snapshot, getId returns DEFAULT_Address.
     */
    public String getId() {
        return getAddress();
    }


    public void setId( String value ) {
        setAddress( value );
    }


    /**
     * Names are matched by case-sensitive String.equals against the lower-camel names listed
     * below. Any other name, such as Address with a capital A, returns false, and a null argument
     * throws a NullPointerException.
     */
    @Override
    public boolean has( String field ) {
        if ( field.equals( "address" ) ) {
            return address == null;
        }
        if ( field.equals( "customer" ) ) {
            return customer == null;
        }
        if ( field.equals( "street" ) ) {
            return street == null;
        }
        if ( field.equals( "postalCode" ) ) {
            return postalCode == null;
        }
        if ( field.equals( "city" ) ) {
            return city == null;
        }
        if ( field.equals( "country" ) ) {
            return country == null;
        }
        if ( field.equals( "addressCode" ) ) {
            return addressCode == null;
        }
        if ( field.equals( "addressType" ) ) {
            return addressType == null;
        }
        return false;
    }


    /**
     * With no realm, entity type, view or access rights behind the snapshot, these methods return
     * null. save, remove, reload and setIndividualAccessRights leave the snapshot's fields
     * untouched.
     */
    public EntityType getEntityType() {
        return null;
    }


    public EntityRealm getRealm() {
        return null;
    }


    public DocumentValidity checkValid() {
        return null;
    }


    public void save() throws ApplicationException, DatastoreException {
    }


    public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
    }


    public void remove() throws ApplicationException, DatastoreException {
    }


    /**
     * The permission answers are constants: removal is refused and update and read are allowed,
     * whatever the field values.
     */
    public boolean getRemoveAllowed() {
        return false;
    }


    public boolean getUpdateAllowed() {
        return true;
    }


    public String getCaption( boolean includeType ) {
        return null;
    }


    public void reload() throws DatastoreException {
    }


    /**
     * Takes an Entity parameter, so it overloads rather than overrides Object.equals. It returns
     * false for every argument, including this object.
     */
    public boolean equals( Entity entity ) {
        return false;
    }


    /**
     * Always false; no method here writes the snapshot anywhere.
     */
    public boolean isPersistent() {
        return false;
    }


    public boolean getReadAllowed() {
        return true;
    }


    public View createView( Application application ) {
        return null;
    }


    public IndividualAccessRights getIndividualAccessRights() {
        return null;
    }


    public void setIndividualAccessRights( IndividualAccessRights individualAccessRights ) {
    }


    public boolean rightsHaveChanged() {
        return false;
    }


}

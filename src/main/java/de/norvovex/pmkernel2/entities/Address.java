/*
 * Declares an address record as accessors per property: a getter and setter, getNull_ to test for
 * unset and setNull_ to clear. All properties are text except Customer, a reference whose getter
 * declares DataNotFoundException, and every DEFAULT_ constant is null.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

/**
 * An address of a customer. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Address extends Entity {

    final static String DEFAULT_Address = null;
    final static Customer DEFAULT_Customer = null;
    final static String DEFAULT_Street = null;
    final static String DEFAULT_PostalCode = null;
    final static String DEFAULT_City = null;
    final static String DEFAULT_Country = null;
    final static String DEFAULT_AddressCode = null;
    final static String DEFAULT_AddressType = null;

    String getAddress();
    void setAddress( String value );
    boolean getNull_Address();
    void setNull_Address();

    /**
     * Resolving the owning customer can fail with the checked DataNotFoundException, unlike the
     * text getters.
     */
    Customer getCustomer() throws DataNotFoundException;
    void setCustomer( Customer value );
    boolean getNull_Customer();
    void setNull_Customer();

    String getStreet();
    void setStreet( String value );
    boolean getNull_Street();
    void setNull_Street();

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
     * AddressCode and AddressType are free text; this interface enforces no allowed values.
     */
    String getAddressCode();
    void setAddressCode( String value );
    boolean getNull_AddressCode();
    void setNull_AddressCode();

    String getAddressType();
    void setAddressType( String value );
    boolean getNull_AddressType();
    void setNull_AddressType();
}

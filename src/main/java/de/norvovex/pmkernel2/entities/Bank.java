/*
 * Declares a bank record with five text properties, each with a getter, a setter, a getNull_ test
 * and a setNull_ clear; none refers to another entity, so no getter declares a checked exception.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.entity.Entity;

/**
 * A bank. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Bank extends Entity {

    /**
     * Every default is null, so an unset property falls back to null rather than to an empty
     * string.
     */
    final static String DEFAULT_Bank = null;
    final static String DEFAULT_Number = null;
    final static String DEFAULT_BankNumber = null;
    final static String DEFAULT_BankName = null;
    final static String DEFAULT_Note = null;

    String getBank();
    void setBank( String value );
    boolean getNull_Bank();
    void setNull_Bank();

    String getNumber();
    void setNumber( String value );
    boolean getNull_Number();
    void setNull_Number();

    String getBankNumber();
    void setBankNumber( String value );
    boolean getNull_BankNumber();
    void setNull_BankNumber();

    String getBankName();
    void setBankName( String value );
    boolean getNull_BankName();
    void setNull_BankName();

    String getNote();
    void setNote( String value );
    boolean getNull_Note();
    void setNull_Note();
}

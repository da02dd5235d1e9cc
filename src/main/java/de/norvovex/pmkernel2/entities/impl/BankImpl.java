/*
 * Presents a bank record as typed string accessors over the named data store inherited as data,
 * tagged with the BANK realm type and the name Bank. Each of the five properties is one key with
 * read, write, null-test and clear-to-null accessors. The constructors only choose the data store,
 * and getId and setId go through the Bank key.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.pmkernel2.entities.Bank;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;

public class BankImpl
        extends AbstractEntityImpl
    implements Bank {


    public BankImpl( EntityRealm realm, NamedDataSupport data ) {
        super( realm, PMKernelEntityRealmType.BANK, data, "Bank" );
    }


    public BankImpl( EntityRealm realm, Document document ) {
        // The realm is cast to AbstractEntityRealm, so a realm of another implementation throws a
        // ClassCastException before the entity exists.
        super( realm, PMKernelEntityRealmType.BANK, new DocumentNamedDataSupport( (AbstractEntityRealm) realm, document ), "Bank" );
    }


    public BankImpl( EntityRealm realm ) {
        super( realm, PMKernelEntityRealmType.BANK, new SimpleNamedDataSupport(), "Bank" );
    }


    public BankImpl( EntityRealm realm, AbstractEntityImpl entity ) {
        // entity.getData() is evaluated before super runs, so a null entity throws a
        // NullPointerException. Otherwise the store is whatever that call returns.
        super( realm, PMKernelEntityRealmType.BANK, entity.getData(), "Bank" );
    }


    public String getBank() {
        return data.stringValue( "Bank" );
    }


    public void setBank( String value ) {
        data.setValue( "Bank", value );
    }


    /**
     * The null state is read from the store for the key, not derived from the result of getBank.
     */
    public boolean getNull_Bank() {
        return data.getNull( "Bank" );
    }


    public void setNull_Bank() {
        data.setNull( "Bank" );
    }


    public String getNumber() {
        return data.stringValue( "Number" );
    }


    public void setNumber( String value ) {
        data.setValue( "Number", value );
    }


    public boolean getNull_Number() {
        return data.getNull( "Number" );
    }


    public void setNull_Number() {
        data.setNull( "Number" );
    }


    public String getBankNumber() {
        return data.stringValue( "BankNumber" );
    }


    public void setBankNumber( String value ) {
        data.setValue( "BankNumber", value );
    }


    public boolean getNull_BankNumber() {
        return data.getNull( "BankNumber" );
    }


    public void setNull_BankNumber() {
        data.setNull( "BankNumber" );
    }


    public String getBankName() {
        return data.stringValue( "BankName" );
    }


    public void setBankName( String value ) {
        data.setValue( "BankName", value );
    }


    public boolean getNull_BankName() {
        return data.getNull( "BankName" );
    }


    public void setNull_BankName() {
        data.setNull( "BankName" );
    }


    public String getNote() {
        return data.stringValue( "Note" );
    }


    public void setNote( String value ) {
        data.setValue( "Note", value );
    }


    public boolean getNull_Note() {
        return data.getNull( "Note" );
    }


    public void setNull_Note() {
        data.setNull( "Note" );
    }


    /**
     * The Bank property doubles as the identifier. setId("B-1") writes the Bank key, and getBank
     * afterwards reads that same entry.
     */
    public String getId() {
        return getBank();
    }


    public void setId( String value ) {
        setBank( value );
    }


}

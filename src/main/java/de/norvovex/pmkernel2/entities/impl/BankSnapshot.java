/*
 * Keeps an in-memory copy of a bank, with one SnapshotValue field per property and no data store
 * or realm behind it. A field counts as null when it is unset, was cleared by its setNull_ method,
 * or reports isNull. In those cases its getter returns the DEFAULT_ constant instead of reading
 * the field. The copying constructor fills all five fields from any Bank, and the Entity methods
 * at the end return fixed answers.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel2.entities.Bank;

public class BankSnapshot
        extends AbstractSnapshotEntity
    implements Bank {

    /**
     * All five fields start null. setNull_ drops the wrapper, which is the state that getNull_ and
     * has test.
     */
    private SnapshotValue bank;
    private SnapshotValue number;
    private SnapshotValue bankNumber;
    private SnapshotValue bankName;
    private SnapshotValue note;


    /**
     * Every getter returns its DEFAULT_ value until the matching setter has run.
     */
    public BankSnapshot() {
    }


    /**
     * Each field takes the getter's result, so a null field in a snapshot original is copied as
     * its DEFAULT_ value rather than left unset.
     */
    public BankSnapshot( Bank original ) {
        setBank( original.getBank() );
        setNumber( original.getNumber() );
        setBankNumber( original.getBankNumber() );
        setBankName( original.getBankName() );
        setNote( original.getNote() );
    }

    
    /**
     * The null check runs first, so bank.stringValue() is reached only when the field holds a
     * wrapper.
     */
    public String getBank() {
        if( getNull_Bank() ) {
            return DEFAULT_Bank;
        } 
        return bank.stringValue();
    }


    public void setBank( String value ) {
        this.bank = new SnapshotValue( value );
    }


    /**
     * A field is null in two ways: it has no wrapper at all, or its wrapper's isNull is true.
     */
    public boolean getNull_Bank() {
        return this.bank == null || this.bank.isNull();
    }


    public void setNull_Bank() {
        this.bank = null;
    }


    public String getNumber() {
        if( getNull_Number() ) {
            return DEFAULT_Number;
        } 
        return number.stringValue();
    }


    public void setNumber( String value ) {
        this.number = new SnapshotValue( value );
    }


    public boolean getNull_Number() {
        return this.number == null || this.number.isNull();
    }


    public void setNull_Number() {
        this.number = null;
    }


    public String getBankNumber() {
        if( getNull_BankNumber() ) {
            return DEFAULT_BankNumber;
        } 
        return bankNumber.stringValue();
    }


    public void setBankNumber( String value ) {
        this.bankNumber = new SnapshotValue( value );
    }


    public boolean getNull_BankNumber() {
        return this.bankNumber == null || this.bankNumber.isNull();
    }


    public void setNull_BankNumber() {
        this.bankNumber = null;
    }


    public String getBankName() {
        if( getNull_BankName() ) {
            return DEFAULT_BankName;
        } 
        return bankName.stringValue();
    }


    public void setBankName( String value ) {
        this.bankName = new SnapshotValue( value );
    }


    public boolean getNull_BankName() {
        return this.bankName == null || this.bankName.isNull();
    }


    public void setNull_BankName() {
        this.bankName = null;
    }


    public String getNote() {
        if( getNull_Note() ) {
            return DEFAULT_Note;
        } 
        return note.stringValue();
    }


    public void setNote( String value ) {
        this.note = new SnapshotValue( value );
    }


    public boolean getNull_Note() {
        return this.note == null || this.note.isNull();
    }


    public void setNull_Note() {
        this.note = null;
    }


    /**
     * getId and getBank read the same field, so on an empty snapshot the identifier is
     * DEFAULT_Bank.
     */
    public String getId() {
        return getBank();
    }


    public void setId( String value ) {
        setBank( value );
    }


    /**
     * Names are compared with case-sensitive String.equals against bank, number, bankNumber,
     * bankName and note. An unknown name returns false, and a null name throws a
     * NullPointerException.
     */
    @Override
    public boolean has( String field ) {
        if ( field.equals( "bank" ) ) {
            return bank == null;
        }
        if ( field.equals( "number" ) ) {
            return number == null;
        }
        if ( field.equals( "bankNumber" ) ) {
            return bankNumber == null;
        }
        if ( field.equals( "bankName" ) ) {
            return bankName == null;
        }
        if ( field.equals( "note" ) ) {
            return note == null;
        }
        return false;
    }


    /**
     * No realm, type, validity, view or access rights back a snapshot, so these methods return
     * null. save, remove, reload and setIndividualAccessRights change nothing.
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
     * The permissions are fixed: removal is refused, and update and read are allowed.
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
     * Overloads equals with an Entity parameter instead of overriding Object.equals, and returns
     * false for any argument.
     */
    public boolean equals( Entity entity ) {
        return false;
    }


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

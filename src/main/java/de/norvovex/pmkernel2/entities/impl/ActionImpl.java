/*
 * Implements the Action contract on top of a NamedDataSupport store, inherited as data from
 * AbstractEntityImpl, under entity type ACTION and the name "Action". Each property maps to one
 * string key, and its four accessors forward to data. Reads use typed calls such as stringValue,
 * dateValue or entityValue, writes use setValue, and absence is handled by getNull and setNull.
 * The constructors differ only in where that store comes from, so once an instance exists every
 * accessor works the same way. The Action property also serves as the identifier through getId and
 * setId.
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

import de.norvovex.pmkernel2.entities.Action;
import de.norvovex.pmkernel2.entities.Contact;
import de.norvovex.pmkernel2.entities.Customer;
import de.norvovex.pmkernel2.entities.Employee;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;
import de.norvovex.pmkernel2.entities.Project;

import java.util.Collection;
import java.util.Date;

/**
 *
 * The persistent entity ACTION.
 * 
 */
public class ActionImpl extends AbstractEntityImpl implements Action {


    /**
     * Wraps a store the caller already holds, and this instance reads and writes through it.
     */
    public ActionImpl( EntityRealm realm, NamedDataSupport data ) {
        super( realm, PMKernelEntityRealmType.ACTION, data, "Action" );
    }


    /**
     * Builds the store from a Document. The realm is cast to AbstractEntityRealm for
     * DocumentNamedDataSupport, so any other EntityRealm implementation fails here with a
     * ClassCastException.
     */
    public ActionImpl( EntityRealm realm, Document document ) {
        super( realm, PMKernelEntityRealmType.ACTION, new DocumentNamedDataSupport( (AbstractEntityRealm) realm, document ), "Action" );
    }


    /**
     * Starts from a new SimpleNamedDataSupport instead of an existing store or document.
     */
    public ActionImpl( EntityRealm realm ) {
        super( realm, PMKernelEntityRealmType.ACTION, new SimpleNamedDataSupport(), "Action" );
    }


    /**
     * Takes the store object returned by another entity's getData, so this Action reads the same
     * keys under the ACTION type.
     */
    public ActionImpl( EntityRealm realm, AbstractEntityImpl entity ) {
        super( realm, PMKernelEntityRealmType.ACTION, entity.getData(), "Action" );
    }



    public String getAction() {
                return data.stringValue( "Action" );
    }

    public void setAction( String action ) {
                data.setValue( "Action", action );
    }

    public boolean getNull_Action() {
                return data.getNull( "Action" );
    }

    public void setNull_Action() {
                data.setNull( "Action" );
    }


    /**
     * entityValue resolves the stored reference and may throw DataNotFoundException. The cast
     * fails with a ClassCastException if the key holds an entity of another type. Contact, Project
     * and Employee follow the same pattern.
     */
    public Customer getCustomer() throws DataNotFoundException {
                return (Customer) data.entityValue( "Customer" );
    }

    public void setCustomer( Customer customer ) {
                data.setValue( "Customer", customer );
    }

    public boolean getNull_Customer() {
                return data.getNull( "Customer" );
    }

    public void setNull_Customer() {
                data.setNull( "Customer" );
    }


    public Contact getContact() throws DataNotFoundException {
                return (Contact) data.entityValue( "Contact" );
    }

    public void setContact( Contact contact ) {
                data.setValue( "Contact", contact );
    }

    public boolean getNull_Contact() {
                return data.getNull( "Contact" );
    }

    public void setNull_Contact() {
                data.setNull( "Contact" );
    }


    public Project getProject() throws DataNotFoundException {
                return (Project) data.entityValue( "Project" );
    }

    public void setProject( Project project ) {
                data.setValue( "Project", project );
    }

    public boolean getNull_Project() {
                return data.getNull( "Project" );
    }

    public void setNull_Project() {
                data.setNull( "Project" );
    }


    /**
     * Date is read with dateTimeValue, while WhenDone and DefinitionDate use dateValue. Keep each
     * key paired with its read method when changing these properties.
     */
    public Date getDate() {
                return data.dateTimeValue( "Date" );
    }

    public void setDate( Date date ) {
                data.setValue( "Date", date );
    }

    public boolean getNull_Date() {
                return data.getNull( "Date" );
    }

    public void setNull_Date() {
                data.setNull( "Date" );
    }


    public String getToDo() {
                return data.stringValue( "ToDo" );
    }

    public void setToDo( String toDo ) {
                data.setValue( "ToDo", toDo );
    }

    public boolean getNull_ToDo() {
                return data.getNull( "ToDo" );
    }

    public void setNull_ToDo() {
                data.setNull( "ToDo" );
    }


    public String getPriority() {
                return data.stringValue( "Priority" );
    }

    public void setPriority( String priority ) {
                data.setValue( "Priority", priority );
    }

    public boolean getNull_Priority() {
                return data.getNull( "Priority" );
    }

    public void setNull_Priority() {
                data.setNull( "Priority" );
    }


    public Date getWhenDone() {
                return data.dateValue( "WhenDone" );
    }

    public void setWhenDone( Date whenDone ) {
                data.setValue( "WhenDone", whenDone );
    }

    public boolean getNull_WhenDone() {
                return data.getNull( "WhenDone" );
    }

    public void setNull_WhenDone() {
                data.setNull( "WhenDone" );
    }


    public Employee getEmployee() throws DataNotFoundException {
                return (Employee) data.entityValue( "Employee" );
    }

    public void setEmployee( Employee employee ) {
                data.setValue( "Employee", employee );
    }

    public boolean getNull_Employee() {
                return data.getNull( "Employee" );
    }

    public void setNull_Employee() {
                data.setNull( "Employee" );
    }


    public String getNote() {
                return data.stringValue( "Note" );
    }

    public void setNote( String note ) {
                data.setValue( "Note", note );
    }

    public boolean getNull_Note() {
                return data.getNull( "Note" );
    }

    public void setNull_Note() {
                data.setNull( "Note" );
    }


    /**
     * booleanValue returns a primitive, so an unset Checked cannot show as null here;
     * getNull_Checked is the test for that.
     */
    public boolean getChecked() {
                return data.booleanValue( "Checked" );
    }

    public void setChecked( boolean checked ) {
                data.setValue( "Checked", checked );
    }

    public boolean getNull_Checked() {
                return data.getNull( "Checked" );
    }

    public void setNull_Checked() {
                data.setNull( "Checked" );
    }


    public Date getDefinitionDate() {
                return data.dateValue( "DefinitionDate" );
    }

    public void setDefinitionDate( Date definitionDate ) {
                data.setValue( "DefinitionDate", definitionDate );
    }

    public boolean getNull_DefinitionDate() {
                return data.getNull( "DefinitionDate" );
    }

    public void setNull_DefinitionDate() {
                data.setNull( "DefinitionDate" );
    }


    /**
     * Link is stored and returned as a raw Collection, with no element type enforced at this
     * layer.
     */
    public Collection getLink() {
                return data.collectionValue( "Link" );
    }

    public void setLink( Collection link ) {
                data.setValue( "Link", link );
    }

    public boolean getNull_Link() {
                return data.getNull( "Link" );
    }

    public void setNull_Link() {
                data.setNull( "Link" );
    }


    /**
     * getId and setId have no key of their own: they read and overwrite the Action key. For
     * example, setId("x") followed by getAction() returns "x".
     */
    public String getId() {
        return getAction();
    }

    public void setId( String id ) {
        setAction( id );
    }





}

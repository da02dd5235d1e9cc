/*
 * Holds a detached copy of an Action in memory, with each property in its own SnapshotValue field
 * rather than in a NamedDataSupport store. The copy constructor reads every property of the
 * original through its public getters and stores it with the matching setter. After that, reads go
 * only to these fields. A getter returns the interface's DEFAULT_ constant when its field is unset
 * or its SnapshotValue reports null. The Entity lifecycle methods at the end do nothing or return
 * fixed answers, so calling save, remove or reload has no effect.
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

import de.norvovex.pmkernel2.entities.Action;
import de.norvovex.pmkernel2.entities.Contact;
import de.norvovex.pmkernel2.entities.Customer;
import de.norvovex.pmkernel2.entities.Employee;
import de.norvovex.pmkernel2.entities.Project;

import java.util.Collection;
import java.util.Date;

/**
 *
 * The snapshot variant of entity ACTION.
 * 
 */
public class ActionSnapshot extends AbstractSnapshotEntity implements Action {


    /**
     * Each field stays null until its setter runs, and the matching setNull_ call sets it back to
     * null. A setter given null still stores a SnapshotValue, and has() tells that case apart from
     * an unset field.
     */
    private SnapshotValue action;
    private SnapshotValue customer;
    private SnapshotValue contact;
    private SnapshotValue project;
    private SnapshotValue date;
    private SnapshotValue toDo;
    private SnapshotValue priority;
    private SnapshotValue whenDone;
    private SnapshotValue employee;
    private SnapshotValue note;
    private SnapshotValue checked;
    private SnapshotValue definitionDate;
    private SnapshotValue link;


    /**
     * Leaves every field null, so each getter returns its default until a setter is called.
     */
    public ActionSnapshot() {
    }


    /**
     * Copies all thirteen properties in declaration order. original must not be null, because the
     * first getAction call would throw a NullPointerException.
     */
    public ActionSnapshot( Action original ) {

        setAction(original.getAction() );
        // An entity reference that cannot be resolved is skipped instead of aborting the copy. The
        // field stays null, so getCustomer later returns DEFAULT_Customer and has("customer")
        // returns true. The same holds for contact, project and employee.
        try {
            setCustomer(original.getCustomer() );
        } catch ( DataNotFoundException ex ) {
        }
        try {
            setContact(original.getContact() );
        } catch ( DataNotFoundException ex ) {
        }
        try {
            setProject(original.getProject() );
        } catch ( DataNotFoundException ex ) {
        }
        setDate(original.getDate() );
        setToDo(original.getToDo() );
        setPriority(original.getPriority() );
        setWhenDone(original.getWhenDone() );
        try {
            setEmployee(original.getEmployee() );
        } catch ( DataNotFoundException ex ) {
        }
        setNote(original.getNote() );
        // getChecked on the original returns a primitive, so an unset Checked there is copied as
        // whatever boolean that getter yields, never as null.
        setChecked(original.getChecked() );
        setDefinitionDate(original.getDefinitionDate() );
        setLink(original.getLink() );

    }



    /**
     * The null check runs first, so stringValue() is never called on a null field; an unset action
     * yields DEFAULT_Action.
     */
    public String getAction() {
        if ( getNull_Action() )
            return DEFAULT_Action;
        return action.stringValue();
    }

    public void setAction( String action ) {
        this.action = new SnapshotValue( action );
    }

    public boolean getNull_Action() {
        return action == null || action.isNull();
    }

    public void setNull_Action() {
        this.action = null;
    }


    /**
     * Reads the entity kept in the snapshot, and the cast to Customer matches the type that
     * setCustomer accepts.
     */
    public Customer getCustomer() throws DataNotFoundException {
        if ( getNull_Customer() )
            return DEFAULT_Customer;
        return (Customer) customer.entityValue();
    }

    public void setCustomer( Customer customer ) {
        this.customer = new SnapshotValue( customer );
    }

    public boolean getNull_Customer() {
        return customer == null || customer.isNull();
    }

    public void setNull_Customer() {
        this.customer = null;
    }


    public Contact getContact() throws DataNotFoundException {
        if ( getNull_Contact() )
            return DEFAULT_Contact;
        return (Contact) contact.entityValue();
    }

    public void setContact( Contact contact ) {
        this.contact = new SnapshotValue( contact );
    }

    public boolean getNull_Contact() {
        return contact == null || contact.isNull();
    }

    public void setNull_Contact() {
        this.contact = null;
    }


    public Project getProject() throws DataNotFoundException {
        if ( getNull_Project() )
            return DEFAULT_Project;
        return (Project) project.entityValue();
    }

    public void setProject( Project project ) {
        this.project = new SnapshotValue( project );
    }

    public boolean getNull_Project() {
        return project == null || project.isNull();
    }

    public void setNull_Project() {
        this.project = null;
    }


    /**
     * Date is read back with dateTimeValue, and WhenDone and DefinitionDate with dateValue, the
     * same reads ActionImpl uses for those keys.
     */
    public Date getDate() {
        if ( getNull_Date() )
            return DEFAULT_Date;
        return date.dateTimeValue();
    }

    public void setDate( Date date ) {
        this.date = new SnapshotValue( date );
    }

    public boolean getNull_Date() {
        return date == null || date.isNull();
    }

    public void setNull_Date() {
        this.date = null;
    }


    public String getToDo() {
        if ( getNull_ToDo() )
            return DEFAULT_ToDo;
        return toDo.stringValue();
    }

    public void setToDo( String toDo ) {
        this.toDo = new SnapshotValue( toDo );
    }

    public boolean getNull_ToDo() {
        return toDo == null || toDo.isNull();
    }

    public void setNull_ToDo() {
        this.toDo = null;
    }


    public String getPriority() {
        if ( getNull_Priority() )
            return DEFAULT_Priority;
        return priority.stringValue();
    }

    public void setPriority( String priority ) {
        this.priority = new SnapshotValue( priority );
    }

    public boolean getNull_Priority() {
        return priority == null || priority.isNull();
    }

    public void setNull_Priority() {
        this.priority = null;
    }


    public Date getWhenDone() {
        if ( getNull_WhenDone() )
            return DEFAULT_WhenDone;
        return whenDone.dateValue();
    }

    public void setWhenDone( Date whenDone ) {
        this.whenDone = new SnapshotValue( whenDone );
    }

    public boolean getNull_WhenDone() {
        return whenDone == null || whenDone.isNull();
    }

    public void setNull_WhenDone() {
        this.whenDone = null;
    }


    public Employee getEmployee() throws DataNotFoundException {
        if ( getNull_Employee() )
            return DEFAULT_Employee;
        return (Employee) employee.entityValue();
    }

    public void setEmployee( Employee employee ) {
        this.employee = new SnapshotValue( employee );
    }

    public boolean getNull_Employee() {
        return employee == null || employee.isNull();
    }

    public void setNull_Employee() {
        this.employee = null;
    }


    public String getNote() {
        if ( getNull_Note() )
            return DEFAULT_Note;
        return note.stringValue();
    }

    public void setNote( String note ) {
        this.note = new SnapshotValue( note );
    }

    public boolean getNull_Note() {
        return note == null || note.isNull();
    }

    public void setNull_Note() {
        this.note = null;
    }


    /**
     * A boolean cannot be null, so an unset Checked reads as false; use getNull_Checked to tell
     * unset from a stored false.
     */
    public boolean getChecked() {
        if ( getNull_Checked() )
            return false;
        return checked.booleanValue();
    }

    public void setChecked( boolean checked ) {
        this.checked = new SnapshotValue( checked );
    }

    public boolean getNull_Checked() {
        return checked == null || checked.isNull();
    }

    public void setNull_Checked() {
        this.checked = null;
    }


    public Date getDefinitionDate() {
        if ( getNull_DefinitionDate() )
            return DEFAULT_DefinitionDate;
        return definitionDate.dateValue();
    }

    public void setDefinitionDate( Date definitionDate ) {
        this.definitionDate = new SnapshotValue( definitionDate );
    }

    public boolean getNull_DefinitionDate() {
        return definitionDate == null || definitionDate.isNull();
    }

    public void setNull_DefinitionDate() {
        this.definitionDate = null;
    }


    public Collection getLink() {
        if ( getNull_Link() )
            return DEFAULT_Link;
        return link.collectionValue();
    }

    public void setLink( Collection link ) {
        this.link = new SnapshotValue( link );
    }

    public boolean getNull_Link() {
        return link == null || link.isNull();
    }

    public void setNull_Link() {
        this.link = null;
    }


    public String getId() {
        return getAction();
    }

    public void setId( String id ) {
        setAction( id );
    }





    /**
     * Matches the lower-camel property name exactly and returns whether its field is null. It is
     * true for a property never set or cleared by setNull_, and false after any setter call,
     * including setAction(null). Names are case sensitive, and any name not listed gives false. A
     * null property throws a NullPointerException.
     */
    public boolean has( String property ) {
        if ( property.equals( "action" ) ) {
            return action == null;
        }
        if ( property.equals( "customer" ) ) {
            return customer == null;
        }
        if ( property.equals( "contact" ) ) {
            return contact == null;
        }
        if ( property.equals( "project" ) ) {
            return project == null;
        }
        if ( property.equals( "date" ) ) {
            return date == null;
        }
        if ( property.equals( "toDo" ) ) {
            return toDo == null;
        }
        if ( property.equals( "priority" ) ) {
            return priority == null;
        }
        if ( property.equals( "whenDone" ) ) {
            return whenDone == null;
        }
        if ( property.equals( "employee" ) ) {
            return employee == null;
        }
        if ( property.equals( "note" ) ) {
            return note == null;
        }
        if ( property.equals( "checked" ) ) {
            return checked == null;
        }
        if ( property.equals( "definitionDate" ) ) {
            return definitionDate == null;
        }
        if ( property.equals( "link" ) ) {
            return link == null;
        }
        return false;
    }

    /**
     * The snapshot reports no realm or entity type. getEntityType, getRealm, checkValid,
     * getCaption, createView and getIndividualAccessRights all return null, and callers must
     * handle that.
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

    /**
     * save, remove and reload have empty bodies and never throw, so changes made to a snapshot
     * stay in memory only.
     */
    public void save() throws ApplicationException, DatastoreException {
    }

    public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
    }

    public void remove() throws ApplicationException, DatastoreException {
    }

    /**
     * Permissions are fixed answers: removal is refused, while update and read are granted. No
     * per-object rights are kept, because setIndividualAccessRights discards its argument and
     * rightsHaveChanged stays false.
     */
    public boolean getRemoveAllowed() {
        return false;
    }

    public boolean getUpdateAllowed() {
        return true;
    }

    public String getCaption( boolean typeRequired ) {
        return null;
    }

    public void reload() throws DatastoreException {
    }

    /**
     * This overloads equals with an Entity parameter and returns false for every argument, the
     * same instance included. Object.equals(Object) is not overridden here.
     */
    public boolean equals( Entity other ) {
        return false;
    }

    /**
     * isPersistent is false, matching the empty save methods, which write nothing to any store.
     */
    public boolean isPersistent() {
        return false;
    }

    public boolean getReadAllowed() {
        return true;
    }

    public View createView( Application app ) {
        return null;
    }


    public IndividualAccessRights getIndividualAccessRights() {
        return null;
    }
    
    public void setIndividualAccessRights( IndividualAccessRights rights ) {
    }

    public boolean rightsHaveChanged() {
        return false;
    }

}

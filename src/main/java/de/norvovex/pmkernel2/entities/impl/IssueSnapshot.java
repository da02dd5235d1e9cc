/*
 * Holds a detached in-memory copy of an Issue, keeping each property in its own SnapshotValue
 * field instead of a realm-backed data store. A field left null means the property was never set
 * or has been cleared. Every getter then falls back to the matching DEFAULT_ constant without
 * touching the field. The copy constructor fills the fields from any Issue, and has() reports per
 * property whether its field reference is still null. The Entity methods return fixed null, false
 * or true results or do nothing, so calling save, remove or reload has no effect on any store.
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

import de.norvovex.pmkernel2.entities.Call;
import de.norvovex.pmkernel2.entities.Employee;
import de.norvovex.pmkernel2.entities.Issue;
import de.norvovex.pmkernel2.entities.Ticket;

import java.util.Collection;
import java.util.Date;

public class IssueSnapshot extends AbstractSnapshotEntity implements Issue {

      /**
       * Leaves every field null, so each getNull_ returns true and each getter returns its default
       * until a setter is called.
       */
      public IssueSnapshot() {
      }
      
      /**
       * Copies each property through its own setter, so every value ends up wrapped in a new
       * SnapshotValue.
       */
      public IssueSnapshot( Issue original ) {
        setId(original.getId());
        // If resolving the referenced Call throws DataNotFoundException, the exception is dropped
        // and setCall is skipped. The call field then stays null, and getCall later returns
        // DEFAULT_Call. Ticket and Responsible below are handled the same way.
        try { setCall(original.getCall()); }
        catch (DataNotFoundException ex) { }
        setName(original.getName());
        setPriority(original.getPriority());
        setState(original.getState());
        setDeadline(original.getDeadline());
        setNote(original.getNote());
        try { setTicket(original.getTicket()); }
        catch (DataNotFoundException ex) { }
        try { setResponsible(original.getResponsible()); }
        catch (DataNotFoundException ex) { }
        // The collection returned by original.getMessages() is handed to SnapshotValue as it is.
        setMessages(original.getMessages());
      }
      
      
      
      
      
      // PROPERTY Id
      
      private SnapshotValue id;
      
      @Override
      public String getId() {
            // Checking the null state first means id.stringValue() is never reached on a null
            // field; a field holding a SnapshotValue whose isNull() is true also takes the default
            // path.
            if (getNull_Id()) {
                  return DEFAULT_Id;
            }
            return id.stringValue();
      }
      
      @Override
      public void setId(String value) {
            // Even a null argument is wrapped in a new SnapshotValue, so the field becomes
            // non-null and getNull_Id then depends on SnapshotValue.isNull().
            this.id = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Id() {
            // Two cases count as null: the field reference is null because it was never set or was
            // cleared, or it holds a SnapshotValue whose isNull() is true.
            return this.id == null || this.id.isNull();
      }
      
      @Override
      public void setNull_Id() {
            // Clears the property by dropping the SnapshotValue, which also makes has("id") return
            // true again.
            this.id = null;
      }
      
      
      
      
      // PROPERTY Call
      
      private SnapshotValue call;
      
      @Override
      public Call getCall() throws DataNotFoundException {
            if (getNull_Call()) {
                  return DEFAULT_Call;
            }
            // The value was stored through setCall as a Call, so casting the result of
            // entityValue() back to Call holds for values set through this class.
            return (Call)call.entityValue();
      }
      
      @Override
      public void setCall(Call value) {
            this.call = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Call() {
            return this.call == null || this.call.isNull();
      }
      
      @Override
      public void setNull_Call() {
            this.call = null;
      }
      
      
      
      
      // PROPERTY Name
      
      private SnapshotValue name;
      
      @Override
      public String getName() {
            if (getNull_Name()) {
                  return DEFAULT_Name;
            }
            return name.stringValue();
      }
      
      @Override
      public void setName(String value) {
            this.name = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Name() {
            return this.name == null || this.name.isNull();
      }
      
      @Override
      public void setNull_Name() {
            this.name = null;
      }
      
      
      
      
      // PROPERTY Priority
      
      private SnapshotValue priority;
      
      @Override
      public String getPriority() {
            if (getNull_Priority()) {
                  return DEFAULT_Priority;
            }
            // Follows the same pattern as the other string properties: default when null,
            // otherwise stringValue() of the wrapped value.
            return priority.stringValue();
      }
      
      @Override
      public void setPriority(String value) {
            this.priority = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Priority() {
            return this.priority == null || this.priority.isNull();
      }
      
      @Override
      public void setNull_Priority() {
            this.priority = null;
      }
      
      
      
      
      // PROPERTY State
      
      private SnapshotValue state;
      
      @Override
      public String getState() {
            if (getNull_State()) {
                  return DEFAULT_State;
            }
            return state.stringValue();
      }
      
      @Override
      public void setState(String value) {
            this.state = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_State() {
            return this.state == null || this.state.isNull();
      }
      
      @Override
      public void setNull_State() {
            this.state = null;
      }
      
      
      
      
      // PROPERTY Deadline
      
      private SnapshotValue deadline;
      
      @Override
      public Date getDeadline() {
            if (getNull_Deadline()) {
                  return DEFAULT_Deadline;
            }
            // The deadline is read back through dateValue(); when the property is unset, the
            // DEFAULT_Deadline constant is returned instead.
            return deadline.dateValue();
      }
      
      @Override
      public void setDeadline(Date value) {
            this.deadline = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Deadline() {
            return this.deadline == null || this.deadline.isNull();
      }
      
      @Override
      public void setNull_Deadline() {
            this.deadline = null;
      }
      
      
      
      
      // PROPERTY Note
      
      private SnapshotValue note;
      
      @Override
      public String getNote() {
            if (getNull_Note()) {
                  return DEFAULT_Note;
            }
            return note.stringValue();
      }
      
      @Override
      public void setNote(String value) {
            this.note = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Note() {
            return this.note == null || this.note.isNull();
      }
      
      @Override
      public void setNull_Note() {
            this.note = null;
      }
      
      
      
      
      // PROPERTY Ticket
      
      private SnapshotValue ticket;
      
      @Override
      public Ticket getTicket() throws DataNotFoundException {
            if (getNull_Ticket()) {
                  return DEFAULT_Ticket;
            }
            // Returns DEFAULT_Ticket when the property is unset, otherwise the stored entity cast
            // back to Ticket.
            return (Ticket)ticket.entityValue();
      }
      
      @Override
      public void setTicket(Ticket value) {
            this.ticket = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Ticket() {
            return this.ticket == null || this.ticket.isNull();
      }
      
      @Override
      public void setNull_Ticket() {
            this.ticket = null;
      }
      
      
      
      
      // PROPERTY Responsible
      
      private SnapshotValue responsible;
      
      @Override
      public Employee getResponsible() throws DataNotFoundException {
            if (getNull_Responsible()) {
                  return DEFAULT_Responsible;
            }
            return (Employee)responsible.entityValue();
      }
      
      @Override
      public void setResponsible(Employee value) {
            this.responsible = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Responsible() {
            return this.responsible == null || this.responsible.isNull();
      }
      
      @Override
      public void setNull_Responsible() {
            this.responsible = null;
      }
      
      
      
      
      // PROPERTY Messages
      
      private SnapshotValue messages;
      
      @Override
      public Collection getMessages() {
            if (getNull_Messages()) {
                  return DEFAULT_Messages;
            }
            // Returns the wrapped collection through collectionValue(); an unset property yields
            // DEFAULT_Messages rather than an empty collection built here.
            return messages.collectionValue();
      }
      
      @Override
      public void setMessages(Collection value) {
            this.messages = new SnapshotValue(value);
      }
      
      @Override
      public boolean getNull_Messages() {
            return this.messages == null || this.messages.isNull();
      }
      
      @Override
      public void setNull_Messages() {
            this.messages = null;
      }
      

      


      


      
      /**
       * Expects the lower-case property name, such as "deadline" and not "Deadline", and returns
       * true when that field reference is null. For example, after new IssueSnapshot() and
       * setName("x"), has("name") is false and has("note") is true. Any unmatched name returns
       * false.
       */
      @Override
      public boolean has(String field) {
            if (field.equals("id")) {
                  return this.id == null;
            }
            if (field.equals("call")) {
                  return this.call == null;
            }
            if (field.equals("name")) {
                  return this.name == null;
            }
            if (field.equals("priority")) {
                  return this.priority == null;
            }
            if (field.equals("state")) {
                  return this.state == null;
            }
            if (field.equals("deadline")) {
                  return this.deadline == null;
            }
            if (field.equals("note")) {
                  return this.note == null;
            }
            if (field.equals("ticket")) {
                  return this.ticket == null;
            }
            if (field.equals("responsible")) {
                  return this.responsible == null;
            }
            if (field.equals("messages")) {
                  return this.messages == null;
            }
            return false;
      }


      /**
       * The snapshot is tied to no entity type, so null is returned here.
       */
      @Override
      public EntityType getEntityType() {
        return null;
      }

      /**
       * No realm is attached either, so callers that need one get null.
       */
      @Override
      public EntityRealm getRealm() {
        return null;
      }

      /**
       * No validation is performed; null is returned in place of a DocumentValidity.
       */
      @Override
      public DocumentValidity checkValid() {
        return null;
      }

      /**
       * Saving neither writes nor throws; changes stay only in this object's fields.
       */
      @Override
      public void save() throws ApplicationException, DatastoreException {
      }

      @Override
      public void save(UpdateHints updateHints) throws ApplicationException, DatastoreException {
      }

      /**
       * Removal does nothing, matching getRemoveAllowed below, which reports false.
       */
      @Override
      public void remove() throws ApplicationException, DatastoreException {
      }

      @Override
      public boolean getRemoveAllowed() {
        return false;
      }

      /**
       * Updates are reported as allowed, since the setters only change in-memory fields.
       */
      @Override
      public boolean getUpdateAllowed() {
        return true;
      }

      /**
       * No caption is produced, whichever includeType value is passed.
       */
      @Override
      public String getCaption( boolean includeType ) {
        return null;
      }

      /**
       * There is no store to reload from, so the method body is empty.
       */
      @Override
      public void reload() throws DatastoreException {

      }

      /**
       * Takes an Entity parameter, so it overloads rather than overrides equals(Object); it
       * returns false for every argument, including this same instance.
       */
      public boolean equals( Entity entity ) {
        return false;
      }

      /**
       * Reports false, since the snapshot is never written to a store.
       */
      public boolean isPersistent() {
        return false;
      }

      @Override
      public boolean getReadAllowed() {
        return true;
      }

      /**
       * No view is built for a snapshot; null is returned for any application.
       */
      @Override
      public View createView( Application application ) {
        return null;
      }

      /**
       * Access rights are not kept: the getter returns null and the setter below ignores its
       * argument.
       */
      @Override
      public com.infodesire.v20.access.model.IndividualAccessRights getIndividualAccessRights() {
        return null;
      }

      @Override
      public void setIndividualAccessRights( IndividualAccessRights individualAccessRights ) {

      }

      /**
       * With no rights stored, they are never reported as changed.
       */
      @Override
      public boolean rightsHaveChanged() {
        return false;
      }

} // IssueSnapshot

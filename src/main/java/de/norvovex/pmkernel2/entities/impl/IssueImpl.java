/*
 * Represents an Issue entity whose properties all live in the named-data object inherited from
 * AbstractEntityImpl, so the class keeps no fields of its own. Every getter, setter and null
 * accessor reads or writes one string key named after its property in that object. The four
 * constructors differ only in where that data object comes from; each passes the realm type ISSUE
 * and the key name "Id" to the base class. The entity-valued properties Call, Ticket and
 * Responsible are read through entityValue and cast to their interface type, which is why their
 * getters declare DataNotFoundException.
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

import de.norvovex.pmkernel2.entities.Call;
import de.norvovex.pmkernel2.entities.Employee;
import de.norvovex.pmkernel2.entities.Issue;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;
import de.norvovex.pmkernel2.entities.Ticket;

import java.util.Collection;
import java.util.Date;

public class IssueImpl extends AbstractEntityImpl implements Issue {

      /**
       * Wraps a data object supplied by the caller; every accessor below reads and writes straight
       * through it.
       */
      public IssueImpl(EntityRealm realm, NamedDataSupport data) {
            super(realm, PMKernelEntityRealmType.ISSUE, data, "Id");
      }

      /**
       * Adapts a stored Document into named data; the realm must be an AbstractEntityRealm at
       * runtime, otherwise the cast throws ClassCastException before the base constructor runs.
       */
      public IssueImpl(EntityRealm realm, Document document) {
            super(realm, PMKernelEntityRealmType.ISSUE, new DocumentNamedDataSupport((AbstractEntityRealm)realm, document), "Id");
      }

      /**
       * Starts from a new, empty SimpleNamedDataSupport, for an issue built in memory rather than
       * loaded from a document.
       */
      public IssueImpl(EntityRealm realm) {
            super(realm, PMKernelEntityRealmType.ISSUE, new SimpleNamedDataSupport(), "Id");
      }

      /**
       * Reuses whatever data object the other entity's getData() returns, viewed here under the
       * ISSUE type and the "Id" key.
       */
      public IssueImpl(EntityRealm realm, AbstractEntityImpl entity) {
            super(realm, PMKernelEntityRealmType.ISSUE, entity.getData(), "Id");
      }
      
      
      
      

			
			// PROPERTY Id
			
			@Override
			public String getId() {
				// The key "Id" read here is the same name handed to the base constructor.
				return data.stringValue("Id");
			}
			
			@Override
			public void setId(String value) {
				data.setValue("Id", value);
			}
			
			@Override
			public boolean getNull_Id() {
				// Asks the data object for the null state of the key instead of testing the value
				// getId returns.
				return data.getNull("Id");
			}
			
			@Override
			public void setNull_Id() {
				data.setNull("Id");
			}
			
			
			
			
			// PROPERTY Call
			
			@Override
			public Call getCall() throws DataNotFoundException {
				// Resolves the stored reference through entityValue and casts it to Call; setCall
				// only accepts a Call, so values written through this class pass the cast.
				return (Call)data.entityValue("Call");
			}
			
			@Override
			public void setCall(Call value) {
				data.setValue("Call", value);
			}
			
			@Override
			public boolean getNull_Call() {
				return data.getNull("Call");
			}
			
			@Override
			public void setNull_Call() {
				data.setNull("Call");
			}
			
			
			
			
			// PROPERTY Name
			
			@Override
			public String getName() {
				return data.stringValue("Name");
			}
			
			@Override
			public void setName(String value) {
				data.setValue("Name", value);
			}
			
			@Override
			public boolean getNull_Name() {
				return data.getNull("Name");
			}
			
			@Override
			public void setNull_Name() {
				data.setNull("Name");
			}
			
			
			
			
			// PROPERTY Priority
			
			@Override
			public String getPriority() {
				return data.stringValue("Priority");
			}
			
			@Override
			public void setPriority(String value) {
				data.setValue("Priority", value);
			}
			
			@Override
			public boolean getNull_Priority() {
				return data.getNull("Priority");
			}
			
			@Override
			public void setNull_Priority() {
				data.setNull("Priority");
			}
			
			
			
			
			// PROPERTY State
			
			@Override
			public String getState() {
				return data.stringValue("State");
			}
			
			@Override
			public void setState(String value) {
				data.setValue("State", value);
			}
			
			@Override
			public boolean getNull_State() {
				return data.getNull("State");
			}
			
			@Override
			public void setNull_State() {
				data.setNull("State");
			}
			
			
			
			
			// PROPERTY Deadline
			
			@Override
			public Date getDeadline() {
				// Returns the stored value through dateValue, with no conversion done in this
				// class.
				return data.dateValue("Deadline");
			}
			
			@Override
			public void setDeadline(Date value) {
				data.setValue("Deadline", value);
			}
			
			@Override
			public boolean getNull_Deadline() {
				return data.getNull("Deadline");
			}
			
			@Override
			public void setNull_Deadline() {
				data.setNull("Deadline");
			}
			
			
			
			
			// PROPERTY Note
			
			@Override
			public String getNote() {
				return data.stringValue("Note");
			}
			
			@Override
			public void setNote(String value) {
				data.setValue("Note", value);
			}
			
			@Override
			public boolean getNull_Note() {
				return data.getNull("Note");
			}
			
			@Override
			public void setNull_Note() {
				data.setNull("Note");
			}
			
			
			
			
			// PROPERTY Ticket
			
			@Override
			public Ticket getTicket() throws DataNotFoundException {
				// Like Call, the Ticket reference is resolved and then cast, so a lookup failure
				// surfaces as DataNotFoundException.
				return (Ticket)data.entityValue("Ticket");
			}
			
			@Override
			public void setTicket(Ticket value) {
				data.setValue("Ticket", value);
			}
			
			@Override
			public boolean getNull_Ticket() {
				return data.getNull("Ticket");
			}
			
			@Override
			public void setNull_Ticket() {
				data.setNull("Ticket");
			}
			
			
			
			
			// PROPERTY Responsible
			
			@Override
			public Employee getResponsible() throws DataNotFoundException {
				// The responsible person is stored as an Employee entity reference under the key
				// "Responsible".
				return (Employee)data.entityValue("Responsible");
			}
			
			@Override
			public void setResponsible(Employee value) {
				data.setValue("Responsible", value);
			}
			
			@Override
			public boolean getNull_Responsible() {
				return data.getNull("Responsible");
			}
			
			@Override
			public void setNull_Responsible() {
				data.setNull("Responsible");
			}
			
			
			
			
			
			// PROPERTY Messages
			
			@Override
			public Collection getMessages() {
				// Messages is an untyped Collection, so the element types are neither checked nor
				// converted here.
				return data.collectionValue("Messages");
			}
			
			@Override
			public void setMessages(Collection value) {
				data.setValue("Messages", value);
			}
			
			@Override
			public boolean getNull_Messages() {
				// Reports the null state of the whole collection, not whether it is empty.
				return data.getNull("Messages");
			}
			
			@Override
			public void setNull_Messages() {
				data.setNull("Messages");
			}
			
      
      
} // IssueImpl

/*
 * Implements the Message entity over a NamedDataSupport store that maps string keys ("Id",
 * "Issue", "InOut", "Date" and so on) to values. Each constructor builds or reuses a data source
 * and hands it to AbstractEntityImpl along with the MESSAGE realm type and the string "Id". Each
 * accessor group reads, writes, tests or clears a single key through the inherited data object, so
 * any lookup or null rules come from that object.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.pmkernel2.entities.Contact;
import de.norvovex.pmkernel2.entities.Employee;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;

public class MessageImpl extends AbstractEntityImpl implements de.norvovex.pmkernel2.entities.Message {
	/**
	 * Uses the caller's data source as given.
	 */
	public MessageImpl(EntityRealm realm, NamedDataSupport data) {
		super(realm, PMKernelEntityRealmType.MESSAGE, data, "Id");
	}

	/**
	 * Wraps a Document in DocumentNamedDataSupport; the realm must be an AbstractEntityRealm,
	 * otherwise the cast throws ClassCastException.
	 */
	public MessageImpl(EntityRealm realm, Document data) {
		super(realm, PMKernelEntityRealmType.MESSAGE, new DocumentNamedDataSupport((AbstractEntityRealm)realm, data), "Id");
	}

	/**
	 * Starts from a new SimpleNamedDataSupport.
	 */
	public MessageImpl(EntityRealm realm) {
		super(realm, PMKernelEntityRealmType.MESSAGE, new SimpleNamedDataSupport(), "Id");
	}

	/**
	 * Reuses the data object returned by the original's getData(); the original's own realm and
	 * type are not carried over.
	 */
	public MessageImpl(EntityRealm realm, AbstractEntityImpl original) {
		super(realm, PMKernelEntityRealmType.MESSAGE, original.getData(), "Id");
	}

	public String getId() {
		return data.stringValue("Id");
	}

	public void setId( String value ) {
		data.setValue("Id", value);
	}

	public boolean getNull_Id() {
		return data.getNull("Id");
	}

	public void setNull_Id() {
		data.setNull("Id");
	}

	/**
	 * Entity references may throw DataNotFoundException when the stored reference cannot be
	 * resolved.
	 */
	public Entity getIssue() throws DataNotFoundException {
		return data.entityValue("Issue");
	}

	public void setIssue( Entity value ) {
		data.setValue("Issue", value);
	}

	public boolean getNull_Issue() {
		return data.getNull("Issue");
	}

	public void setNull_Issue() {
		data.setNull("Issue");
	}

	public String getInOut() {
		return data.stringValue("InOut");
	}

	public void setInOut( String value ) {
		data.setValue("InOut", value);
	}

	public boolean getNull_InOut() {
		return data.getNull("InOut");
	}

	public void setNull_InOut() {
		data.setNull("InOut");
	}

	public String getCallMedia() {
		return data.stringValue("CallMedia");
	}

	public void setCallMedia( String value ) {
		data.setValue("CallMedia", value);
	}

	public boolean getNull_CallMedia() {
		return data.getNull("CallMedia");
	}

	public void setNull_CallMedia() {
		data.setNull("CallMedia");
	}

	public java.util.Date getDate() {
		return data.dateTimeValue("Date");
	}

	public void setDate( java.util.Date value ) {
		data.setValue("Date", value);
	}

	public boolean getNull_Date() {
		return data.getNull("Date");
	}

	public void setNull_Date() {
		data.setNull("Date");
	}

	public String getText() {
		return data.stringValue("Text");
	}

	public void setText( String value ) {
		data.setValue("Text", value);
	}

	public boolean getNull_Text() {
		return data.getNull("Text");
	}

	public void setNull_Text() {
		data.setNull("Text");
	}

	/**
	 * The cast assumes the stored entity is a Contact, which setContact ensures for values written
	 * through this class.
	 */
	public Contact getContact() throws DataNotFoundException {
		return (Contact)data.entityValue("Contact");
	}

	public void setContact( Contact value ) {
		data.setValue("Contact", value);
	}

	public boolean getNull_Contact() {
		return data.getNull("Contact");
	}

	public void setNull_Contact() {
		data.setNull("Contact");
	}

	/**
	 * Same cast reasoning with Employee; setSenderRecipient only accepts Employee values.
	 */
	public Employee getSenderRecipient() throws DataNotFoundException {
		return (Employee)data.entityValue("SenderRecipient");
	}

	public void setSenderRecipient( Employee value ) {
		data.setValue("SenderRecipient", value);
	}

	public boolean getNull_SenderRecipient() {
		return data.getNull("SenderRecipient");
	}

	public void setNull_SenderRecipient() {
		data.setNull("SenderRecipient");
	}

}

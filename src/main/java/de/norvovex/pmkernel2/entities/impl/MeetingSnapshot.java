/*
 * Keeps a detached, in-memory copy of a Meeting's field values, each held in its own SnapshotValue
 * wrapper, so the copy can be read after the source meeting changes. The copy constructor pulls
 * every value from an original Meeting through its getters and stores it through the matching
 * setter. Every field has two empty states: an absent wrapper (never set, or cleared by setNull_)
 * and a wrapper whose isNull() is true. Getters treat both the same and return the DEFAULT_
 * constant for that field. The Entity lifecycle methods (save, remove, reload, realm, view,
 * rights) do nothing or return fixed values.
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

import de.norvovex.pmkernel2.entities.Employee;
import de.norvovex.pmkernel2.entities.Meeting;

public class MeetingSnapshot extends AbstractSnapshotEntity implements de.norvovex.pmkernel2.entities.Meeting {
	
	/**
	 * Each field stays null until its setter runs; getNull_ and has() both rely on that null to
	 * tell an unset value from a stored one.
	 */
	private SnapshotValue id;
	private SnapshotValue title;
	private SnapshotValue topic;
	private SnapshotValue location;
	private SnapshotValue start;
	private SnapshotValue end;
	private SnapshotValue attendeesCustomer;
	private SnapshotValue attendeesClient;
	private SnapshotValue attendeesPartner;
	private SnapshotValue parentMeeting;
	private SnapshotValue subMeetings;
	private SnapshotValue notes;
	private SnapshotValue type;
	private SnapshotValue time;
	private SnapshotValue invitedBy;
	private SnapshotValue recordedBy;
	private SnapshotValue distribution;
	private SnapshotValue distributionContacts;
	private SnapshotValue entries;
	private SnapshotValue projects;
	private SnapshotValue projectIssues;
	private SnapshotValue todos;
	private SnapshotValue programs;
	private SnapshotValue portfolios;
	private SnapshotValue customers;
	private SnapshotValue closed;

	/**
	 * Leaves every field null, so each getter returns its DEFAULT_ value and getClosed() returns
	 * false until something is set.
	 */
	public MeetingSnapshot() {
		super();
	}
	
	/**
	 * Copies the fields in declaration order through the public setters, so afterwards every
	 * wrapper exists except the ones whose lookup failed. The three entity references (parent
	 * meeting, inviter, recorder) can throw DataNotFoundException when the referenced record
	 * cannot be loaded. Each such call has its own try block, so one failed lookup leaves only
	 * that field unset and the remaining fields are still copied.
	 */
	public MeetingSnapshot( Meeting original ) {
		this();
		setId( original.getId() );
		setTitle( original.getTitle() );
		setTopic( original.getTopic() );
		setLocation( original.getLocation() );
		setStart( original.getStart() );
		setEnd( original.getEnd() );
		setAttendeesCustomer( original.getAttendeesCustomer() );
		setAttendeesClient( original.getAttendeesClient() );
		setAttendeesPartner( original.getAttendeesPartner() );
		try {
			// If the parent meeting cannot be found, the field stays null and getParentMeeting()
			// later returns DEFAULT_ParentMeeting instead of throwing.
			setParentMeeting( original.getParentMeeting() );
		} catch ( DataNotFoundException ex ) {
		}
		setSubMeetings( original.getSubMeetings() );
		setNotes( original.getNotes() );
		setType( original.getType() );
		setTime( original.getTime() );
		try {
			// A missing inviter leaves invitedBy null; the copy goes on to the remaining fields.
			setInvitedBy( original.getInvitedBy() );
		} catch ( DataNotFoundException ex ) {
		}
		try {
			// A missing recorder leaves recordedBy null, handled the same way as the inviter
			// above.
			setRecordedBy( original.getRecordedBy() );
		} catch ( DataNotFoundException ex ) {
		}
		setDistribution( original.getDistribution() );
		setDistributionContacts( original.getDistributionContacts() );
		setEntries( original.getEntries() );
		setProjects( original.getProjects() );
		setProjectIssues( original.getProjectIssues() );
		setTodos( original.getTodos() );
		setPrograms( original.getPrograms() );
		setPortfolios( original.getPortfolios() );
		setCustomers( original.getCustomers() );
		// getClosed() yields a plain boolean, so the copy always stores a wrapper here, even when
		// the original had no closed value (it then stores false).
		setClosed( original.getClosed() );
	}

	/**
	 * Same pattern as every typed getter below: if getNull_Id() reports empty, return the default
	 * constant; otherwise unwrap with the type-specific accessor (stringValue, dateTimeValue,
	 * collectionValue, entityValue or booleanValue).
	 */
	public String getId() {
		if ( getNull_Id() ) return DEFAULT_Id;
		return id.stringValue();
	}

	/**
	 * Always creates a wrapper, even for a null argument, so has("id") becomes false after any
	 * call. Whether getNull_Id() then reports empty depends on SnapshotValue.isNull().
	 */
	public void setId( String value ) {
		id = new SnapshotValue( value );
	}

	/**
	 * The null check must come first; without it the isNull() call would throw
	 * NullPointerException on an unset field.
	 */
	public boolean getNull_Id() {
		return id == null || id.isNull();
	}

	/**
	 * Drops the wrapper entirely, which returns the field to the same state as a freshly
	 * constructed snapshot.
	 */
	public void setNull_Id() {
		this.id = null;
	}

	public String getTitle() {
		if ( getNull_Title() ) return DEFAULT_Title;
		return title.stringValue();
	}

	public void setTitle( String value ) {
		title = new SnapshotValue( value );
	}

	public boolean getNull_Title() {
		return title == null || title.isNull();
	}

	public void setNull_Title() {
		this.title = null;
	}

	public String getTopic() {
		if ( getNull_Topic() ) return DEFAULT_Topic;
		return topic.stringValue();
	}

	public void setTopic( String value ) {
		topic = new SnapshotValue( value );
	}

	public boolean getNull_Topic() {
		return topic == null || topic.isNull();
	}

	public void setNull_Topic() {
		this.topic = null;
	}

	public String getLocation() {
		if ( getNull_Location() ) return DEFAULT_Location;
		return location.stringValue();
	}

	public void setLocation( String value ) {
		location = new SnapshotValue( value );
	}

	public boolean getNull_Location() {
		return location == null || location.isNull();
	}

	public void setNull_Location() {
		this.location = null;
	}

	/**
	 * Dates go through dateTimeValue(); the same applies to end and time below.
	 */
	public java.util.Date getStart() {
		if ( getNull_Start() ) return DEFAULT_Start;
		return start.dateTimeValue();
	}

	public void setStart( java.util.Date value ) {
		start = new SnapshotValue( value );
	}

	public boolean getNull_Start() {
		return start == null || start.isNull();
	}

	public void setNull_Start() {
		this.start = null;
	}

	public java.util.Date getEnd() {
		if ( getNull_End() ) return DEFAULT_End;
		return end.dateTimeValue();
	}

	public void setEnd( java.util.Date value ) {
		end = new SnapshotValue( value );
	}

	public boolean getNull_End() {
		return end == null || end.isNull();
	}

	public void setNull_End() {
		this.end = null;
	}

	/**
	 * Collections go through collectionValue(); the result comes from the wrapper created when the
	 * setter ran.
	 */
	public java.util.Collection getAttendeesCustomer() {
		if ( getNull_AttendeesCustomer() ) return DEFAULT_AttendeesCustomer;
		return attendeesCustomer.collectionValue();
	}

	public void setAttendeesCustomer( java.util.Collection value ) {
		attendeesCustomer = new SnapshotValue( value );
	}

	public boolean getNull_AttendeesCustomer() {
		return attendeesCustomer == null || attendeesCustomer.isNull();
	}

	public void setNull_AttendeesCustomer() {
		this.attendeesCustomer = null;
	}

	public java.util.Collection getAttendeesClient() {
		if ( getNull_AttendeesClient() ) return DEFAULT_AttendeesClient;
		return attendeesClient.collectionValue();
	}

	public void setAttendeesClient( java.util.Collection value ) {
		attendeesClient = new SnapshotValue( value );
	}

	public boolean getNull_AttendeesClient() {
		return attendeesClient == null || attendeesClient.isNull();
	}

	public void setNull_AttendeesClient() {
		this.attendeesClient = null;
	}

	public java.util.Collection getAttendeesPartner() {
		if ( getNull_AttendeesPartner() ) return DEFAULT_AttendeesPartner;
		return attendeesPartner.collectionValue();
	}

	public void setAttendeesPartner( java.util.Collection value ) {
		attendeesPartner = new SnapshotValue( value );
	}

	public boolean getNull_AttendeesPartner() {
		return attendeesPartner == null || attendeesPartner.isNull();
	}

	public void setNull_AttendeesPartner() {
		this.attendeesPartner = null;
	}

	/**
	 * Declares DataNotFoundException to match the Meeting interface, though the snapshot only
	 * reads the entity stored in its wrapper.
	 */
	public Entity getParentMeeting() throws DataNotFoundException {
		if ( getNull_ParentMeeting() ) return DEFAULT_ParentMeeting;
		return parentMeeting.entityValue();
	}

	public void setParentMeeting( Entity value ) {
		parentMeeting = new SnapshotValue( value );
	}

	public boolean getNull_ParentMeeting() {
		return parentMeeting == null || parentMeeting.isNull();
	}

	public void setNull_ParentMeeting() {
		this.parentMeeting = null;
	}

	public java.util.Collection getSubMeetings() {
		if ( getNull_SubMeetings() ) return DEFAULT_SubMeetings;
		return subMeetings.collectionValue();
	}

	public void setSubMeetings( java.util.Collection value ) {
		subMeetings = new SnapshotValue( value );
	}

	public boolean getNull_SubMeetings() {
		return subMeetings == null || subMeetings.isNull();
	}

	public void setNull_SubMeetings() {
		this.subMeetings = null;
	}

	public String getNotes() {
		if ( getNull_Notes() ) return DEFAULT_Notes;
		return notes.stringValue();
	}

	public void setNotes( String value ) {
		notes = new SnapshotValue( value );
	}

	public boolean getNull_Notes() {
		return notes == null || notes.isNull();
	}

	public void setNull_Notes() {
		this.notes = null;
	}

	public String getType() {
		if ( getNull_Type() ) return DEFAULT_Type;
		return type.stringValue();
	}

	public void setType( String value ) {
		type = new SnapshotValue( value );
	}

	public boolean getNull_Type() {
		return type == null || type.isNull();
	}

	public void setNull_Type() {
		this.type = null;
	}

	public java.util.Date getTime() {
		if ( getNull_Time() ) return DEFAULT_Time;
		return time.dateTimeValue();
	}

	public void setTime( java.util.Date value ) {
		time = new SnapshotValue( value );
	}

	public boolean getNull_Time() {
		return time == null || time.isNull();
	}

	public void setNull_Time() {
		this.time = null;
	}

	/**
	 * The cast to Employee holds because setInvitedBy only accepts an Employee; the stored entity
	 * is returned as it was captured.
	 */
	public Employee getInvitedBy() throws DataNotFoundException {
		if ( getNull_InvitedBy() ) return DEFAULT_InvitedBy;
		return (Employee)invitedBy.entityValue();
	}

	public void setInvitedBy( Employee value ) {
		invitedBy = new SnapshotValue( value );
	}

	public boolean getNull_InvitedBy() {
		return invitedBy == null || invitedBy.isNull();
	}

	public void setNull_InvitedBy() {
		this.invitedBy = null;
	}

	/**
	 * Same cast reasoning as getInvitedBy: setRecordedBy accepts only Employee values.
	 */
	public Employee getRecordedBy() throws DataNotFoundException {
		if ( getNull_RecordedBy() ) return DEFAULT_RecordedBy;
		return (Employee)recordedBy.entityValue();
	}

	public void setRecordedBy( Employee value ) {
		recordedBy = new SnapshotValue( value );
	}

	public boolean getNull_RecordedBy() {
		return recordedBy == null || recordedBy.isNull();
	}

	public void setNull_RecordedBy() {
		this.recordedBy = null;
	}

	public java.util.Collection getDistribution() {
		if ( getNull_Distribution() ) return DEFAULT_Distribution;
		return distribution.collectionValue();
	}

	public void setDistribution( java.util.Collection value ) {
		distribution = new SnapshotValue( value );
	}

	public boolean getNull_Distribution() {
		return distribution == null || distribution.isNull();
	}

	public void setNull_Distribution() {
		this.distribution = null;
	}

	public java.util.Collection getDistributionContacts() {
		if ( getNull_DistributionContacts() ) return DEFAULT_DistributionContacts;
		return distributionContacts.collectionValue();
	}

	public void setDistributionContacts( java.util.Collection value ) {
		distributionContacts = new SnapshotValue( value );
	}

	public boolean getNull_DistributionContacts() {
		return distributionContacts == null || distributionContacts.isNull();
	}

	public void setNull_DistributionContacts() {
		this.distributionContacts = null;
	}

	public java.util.Collection getEntries() {
		if ( getNull_Entries() ) return DEFAULT_Entries;
		return entries.collectionValue();
	}

	public void setEntries( java.util.Collection value ) {
		entries = new SnapshotValue( value );
	}

	public boolean getNull_Entries() {
		return entries == null || entries.isNull();
	}

	public void setNull_Entries() {
		this.entries = null;
	}

	public java.util.Collection getProjects() {
		if ( getNull_Projects() ) return DEFAULT_Projects;
		return projects.collectionValue();
	}

	public void setProjects( java.util.Collection value ) {
		projects = new SnapshotValue( value );
	}

	public boolean getNull_Projects() {
		return projects == null || projects.isNull();
	}

	public void setNull_Projects() {
		this.projects = null;
	}

	public java.util.Collection getProjectIssues() {
		if ( getNull_ProjectIssues() ) return DEFAULT_ProjectIssues;
		return projectIssues.collectionValue();
	}

	public void setProjectIssues( java.util.Collection value ) {
		projectIssues = new SnapshotValue( value );
	}

	public boolean getNull_ProjectIssues() {
		return projectIssues == null || projectIssues.isNull();
	}

	public void setNull_ProjectIssues() {
		this.projectIssues = null;
	}

	public java.util.Collection getTodos() {
		if ( getNull_Todos() ) return DEFAULT_Todos;
		return todos.collectionValue();
	}

	public void setTodos( java.util.Collection value ) {
		todos = new SnapshotValue( value );
	}

	public boolean getNull_Todos() {
		return todos == null || todos.isNull();
	}

	public void setNull_Todos() {
		this.todos = null;
	}

	public java.util.Collection getPrograms() {
		if ( getNull_Programs() ) return DEFAULT_Programs;
		return programs.collectionValue();
	}

	public void setPrograms( java.util.Collection value ) {
		programs = new SnapshotValue( value );
	}

	public boolean getNull_Programs() {
		return programs == null || programs.isNull();
	}

	public void setNull_Programs() {
		this.programs = null;
	}

	public java.util.Collection getPortfolios() {
		if ( getNull_Portfolios() ) return DEFAULT_Portfolios;
		return portfolios.collectionValue();
	}

	public void setPortfolios( java.util.Collection value ) {
		portfolios = new SnapshotValue( value );
	}

	public boolean getNull_Portfolios() {
		return portfolios == null || portfolios.isNull();
	}

	public void setNull_Portfolios() {
		this.portfolios = null;
	}

	public java.util.Collection getCustomers() {
		if ( getNull_Customers() ) return DEFAULT_Customers;
		return customers.collectionValue();
	}

	public void setCustomers( java.util.Collection value ) {
		customers = new SnapshotValue( value );
	}

	public boolean getNull_Customers() {
		return customers == null || customers.isNull();
	}

	public void setNull_Customers() {
		this.customers = null;
	}

	/**
	 * Unlike the other getters there is no DEFAULT_ constant here: an empty value reads as false.
	 */
	public boolean getClosed() {
		if ( getNull_Closed() ) return false;
		return closed.booleanValue();
	}

	/**
	 * The primitive is boxed into a SnapshotValue; a primitive argument cannot be null, so the
	 * wrapper holds true or false.
	 */
	public void setClosed( boolean value ) {
		closed = new SnapshotValue( value );
	}

	public boolean getNull_Closed() {
		return closed == null || closed.isNull();
	}

	public void setNull_Closed() {
		this.closed = null;
	}

	/**
	 * The snapshot carries no entity type; callers that need a type get null.
	 */
	public EntityType getEntityType() {
		return null;
	}

	/**
	 * Compares the argument with each field name in turn and returns true only when that field's
	 * wrapper is null, meaning it was never set or was cleared by setNull_. It does not consult
	 * isNull(), so a field set with a null value gives false here even though its getNull_ method
	 * gives true. For an unknown name the method returns false, and a null argument throws
	 * NullPointerException at the first equals call.
	 */
	public boolean has( String field ) {
		if ( field.equals( "id" ) ) return id == null;
		if ( field.equals( "title" ) ) return title == null;
		if ( field.equals( "topic" ) ) return topic == null;
		if ( field.equals( "location" ) ) return location == null;
		if ( field.equals( "start" ) ) return start == null;
		if ( field.equals( "end" ) ) return end == null;
		if ( field.equals( "attendeesCustomer" ) ) return attendeesCustomer == null;
		if ( field.equals( "attendeesClient" ) ) return attendeesClient == null;
		if ( field.equals( "attendeesPartner" ) ) return attendeesPartner == null;
		if ( field.equals( "parentMeeting" ) ) return parentMeeting == null;
		if ( field.equals( "subMeetings" ) ) return subMeetings == null;
		if ( field.equals( "notes" ) ) return notes == null;
		if ( field.equals( "type" ) ) return type == null;
		if ( field.equals( "time" ) ) return time == null;
		if ( field.equals( "invitedBy" ) ) return invitedBy == null;
		if ( field.equals( "recordedBy" ) ) return recordedBy == null;
		if ( field.equals( "distribution" ) ) return distribution == null;
		if ( field.equals( "distributionContacts" ) ) return distributionContacts == null;
		if ( field.equals( "entries" ) ) return entries == null;
		if ( field.equals( "projects" ) ) return projects == null;
		if ( field.equals( "projectIssues" ) ) return projectIssues == null;
		if ( field.equals( "todos" ) ) return todos == null;
		if ( field.equals( "programs" ) ) return programs == null;
		if ( field.equals( "portfolios" ) ) return portfolios == null;
		if ( field.equals( "customers" ) ) return customers == null;
		if ( field.equals( "closed" ) ) return closed == null;
		return false;
	}

	/**
	 * The snapshot belongs to no realm.
	 */
	public EntityRealm getRealm() {
		return null;
	}

	/**
	 * No validation is done; the result is always null rather than a DocumentValidity.
	 */
	public DocumentValidity checkValid() {
		return null;
	}

	/**
	 * Both save variants and remove() have empty bodies, so a snapshot is never written to or
	 * deleted from a datastore.
	 */
	public void save() throws ApplicationException, DatastoreException {
	}

	public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
	}

	public void remove() throws ApplicationException, DatastoreException {
	}

	/**
	 * Removal is reported as forbidden while updates and reads are reported as allowed, in line
	 * with the no-op remove() and the working setters.
	 */
	public boolean getRemoveAllowed() {
		return false;
	}

	public boolean getUpdateAllowed() {
		return true;
	}

	/**
	 * Returns null whether or not includeType is set.
	 */
	public String getCaption(boolean includeType) {
		return null;
	}

	/**
	 * Nothing to reload; the snapshot keeps the values it was given.
	 */
	public void reload() throws DatastoreException {
	}

	/**
	 * This takes an Entity rather than Object, so it overloads Object.equals instead of overriding
	 * it, and it always answers false.
	 */
	public boolean equals( Entity entity ) {
		return false;
	}

	/**
	 * Returns false because the snapshot is never stored.
	 */
	public boolean isPersistent() {
		return false;
	}

	public boolean getReadAllowed() {
		return true;
	}

	/**
	 * Returns null; the snapshot has no view for the given application.
	 */
	public View createView(Application application) {
		return null;
	}

	/**
	 * Returns null, and the setter below discards its argument, so access rights set here cannot
	 * be read back.
	 */
	public IndividualAccessRights getIndividualAccessRights() {
		return null;
	}

	public void setIndividualAccessRights(
			IndividualAccessRights individualAccessRights) {
		
	}

	/**
	 * Always reports unchanged rights, since none are kept.
	 */
	public boolean rightsHaveChanged() {
		return false;
	}
}

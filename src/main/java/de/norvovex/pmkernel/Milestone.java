/*
 * Milestone view with getters and setters for its text fields, project, employee, dates, deadlines
 * and sort keys. Its position in time is available both as a date with a time value and as a
 * PersonDayTime timepoint. Incoming and outgoing timings are looked up through an EntityCache
 * passed in by the caller, and a fixed flag can be read and set.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.util.time.PersonDayTime;

import de.norvovex.pmkernel.cache.EntityCache;

import java.util.Date;

/**
 * A milestone of a project: a date (and time of day) with its deadlines and the timings that lead
 * to and from it.
 */
public interface Milestone extends Entity {

	String getMilestone();

	void setMilestone( String milestone );

	String getNumber();

	void setNumber( String number );

	String getDescription();

	void setDescription( String description );

	Project getProject();

	void setProject( Project project );

	Date getDate();

	void setDate( Date date );

	Employee getEmployee();

	void setEmployee( Employee employee );

	Date getDefinitionDate();

	void setDefinitionDate( Date definitionDate );

	String getNote();

	void setNote( String note );

	EntityList<Deadline> getDeadlines();

	void setDeadlines( EntityList<Deadline> deadlines );

	String getMSProjectId();

	void setMSProjectId( String mSProjectId );

	String getSortIndex();

	void setSortIndex( String sortIndex );

	void setId( String id );

	EntityList<ProjectTiming> getIncomingTimings( EntityCache entityCache );

	EntityList<ProjectTiming> getOutgoingTimings( EntityCache entityCache );

	boolean getFixed();

	void setFixed( boolean fixed );

	double getTime();

	void setTime( double time );

	PersonDayTime getTimepoint();

	void setTimepoint( PersonDayTime timepoint );
}

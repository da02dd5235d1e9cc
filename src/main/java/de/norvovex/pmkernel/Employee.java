/*
 * Employee view: contact and organisation fields, contracts, calendar, units and jobs, plus
 * lookups over working times. Vacations, absences and sparetime compensations each come in two
 * forms, one over all time and one over a start and end range, and both return a DateList of
 * WorkingTime. findPlannedWorkingTimes combines contracts and calendar, and its FindContract
 * argument selects which contract a day's time comes from. getJobs likewise has an unbounded form
 * and a form limited by PureDate start and end. setId and the two tracking restriction setters are
 * the only writers.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.util.DateList;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.pmkernel.cache.ComputationCache;
import de.norvovex.projectile.Projectile;

import java.util.Date;
import java.util.Set;

/**
 * An employee of the kernel: contact data, contracts, calendar, jobs and working times.
 */
public interface Employee extends Entity {

	/**
	 * Which contracts findPlannedWorkingTimes takes a day's planned time from.
	 */
	public enum FindContract {
		/** Only a contract valid on the day; days without one get no planned time. */
		ONLY_SUITABLE
	}

	void setId( String id );

	EntityList<EmployeeContract> getContracts();

	String getPersonalNumber();

	double getMaxCapability();

	double getWorkTime();

	boolean getActive();

	Calendar getCalendar();

	String getFiliale();

	DateList<WorkingTime> findVacations();

	DateList<WorkingTime> findVacations( Date start, Date end );

	DateList<WorkingTime> findAbsences();

	DateList<WorkingTime> findAbsences( Date start, Date end );

	DateList<WorkingTime> findSparetimeCompensations();

	DateList<WorkingTime> findSparetimeCompensations( Date start, Date end );

	/**
	 * Planned working hours per day from start to end (both inclusive), from the contracts and
	 * the calendar. Days off give no entry.
	 */
	DateList<Double> findPlannedWorkingTimes( Projectile projectile, Date start, Date end,
		ComputationCache computationCache, boolean includeInactive, boolean considerAbsences,
		FindContract findContract );

	Set<Job> getJobs();

	Set<Job> getJobs( PureDate start, PureDate end );

	String getAddress();

	String getPostalCode();

	String getCity();

	String getCountry();

	String getWorkPhone();

	String getHomePhone();

	String getHandy();

	String getEmail();

	String getDepartment();

	String getFunction();

	String getName();

	String getFirstName();

	CostCenter getCostCenterDocument();

	String getCostCenter();

	Date getTrackingRestriction();

	void setTrackingRestriction( Date trackingRestriction );

	Date getTrackingRestrictionPrev();

	void setTrackingRestrictionPrev( Date trackingRestrictionPrev );

	Date getLastHolidayBookingDate();

	String getStatus();

	boolean getUnlimitedPlanable();

	EntityList<Unit> getUnits();
}

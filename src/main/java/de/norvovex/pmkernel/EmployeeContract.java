/*
 * Contract terms of an employee: validity period, cost center and effort type with their
 * has-flags, capacity, planned hours per weekday, vacation and salary. getWeekdayCapacity takes a
 * java.util.Calendar day-of-week constant, which counts from SUNDAY as 1 to SATURDAY as 7, so
 * MONDAY is 2.
 */
package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A contract of an employee: its period, weekly planned times, vacation and salary.
 */
public interface EmployeeContract extends Entity {

	void setId( String id );

	Date getBegin();

	Date getEnd();

	boolean getHasCostCenter();

	CostCenter getCostCenter();

	boolean getHasSapEffortType();

	String getSapEffortType();

	double getMaxCapability();

	double getWorkTime();

	double getPlannedTimeMonday();

	double getPlannedTimeTuesday();

	double getPlannedTimeWednesday();

	double getPlannedTimeThursday();

	double getPlannedTimeFriday();

	double getPlannedTimeSaturday();

	double getPlannedTimeSunday();

	boolean getHasWeekdayCapacities();

	/**
	 * Planned hours for a java.util.Calendar day of week.
	 */
	double getWeekdayCapacity( int dayOfWeek );

	double getYearlyVacation();

	double getTotalVacation();

	boolean getHasYearlySalary();

	double getYearlySalary();

	Employee getEmployee();

	double getSalary();

	String getSection();
}

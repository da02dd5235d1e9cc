package de.norvovex.pmkernel;

import java.util.Date;

/**
 * Keeps the time accounts of employees.
 */
public interface TimeAccountingSystem {

	/**
	 * Vacation days the employee has left up to and including the date.
	 */
	double getRemainingHolidayUntil( Employee employee, Date date );
}

/*
 * Read-only view of a branch calendar: every member is a getter. Hours and limits are doubles,
 * while the time difference and the monthly full time equivalents are ints, with one getter per
 * month instead of a month parameter. The two Double getters return null when there is no limit,
 * so callers must check for null before unboxing.
 */
package de.norvovex.pmkernel;

import java.util.Date;

/**
 * The working time calendar of a branch (Filiale): working days and hours, limits for flexible
 * and special time, vacation rules and full time equivalents per month.
 */
public interface Calendar extends Entity {

	String getFiliale();

	String getDescription();

	double getWorkingHoursDay();

	double getWorkingHoursWeek();

	double getWorkingDaysWeek();

	double getMaxTimeExceeding();

	Date getVacationExpiresDate();

	double getMaxFlexibleWorkingHours();

	double getMinFlexibleWorkingHours();

	double getMaxSpecialTime();

	double getMinSpecialTime();

	String getPeriod();

	int getTimeDifference();

	String getNote();

	int getFTEJanuary();

	int getFTEFebruary();

	int getFTEMarch();

	int getFTEApril();

	int getFTEMay();

	int getFTEJune();

	int getFTEJuly();

	int getFTEAugust();

	int getFTESeptember();

	int getFTEOctober();

	int getFTENovember();

	int getFTEDecember();

	/**
	 * Days of the given kind allowed per year, or null without a limit.
	 */
	Double getVacationLimit( WorkingTimeType workingTimeType );

	/**
	 * Longest allowed short absence in hours, or null without a limit.
	 */
	Double getMaxMiscShortAbsenceDuration();
}

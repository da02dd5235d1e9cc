package de.norvovex.charts.employeeCharts;

import de.norvovex.project.pricing.ExternalJobPricing;

/**
 * The holiday reserves chart; the reserve charts share its hours per month.
 */
public class Report_ReservesHolidays {

	/**
	 * Working hours of a month: 5 working days a week, 52 weeks a year, 12 months.
	 */
	public static final double HOURS_MONTH = ExternalJobPricing.HOURS_PER_DAY * 5 * 52 / 12;
}

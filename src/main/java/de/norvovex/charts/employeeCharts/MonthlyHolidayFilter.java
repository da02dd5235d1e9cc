/*
 * Carries no fields or methods; constructing it with the host application records nothing, so
 * instances are interchangeable.
 */
package de.norvovex.charts.employeeCharts;

import com.infodesire.v20.application.Application;

/**
 * The filter of the monthly holiday chart's parameters (the employees); the chart hands it to the
 * host's ChartInputDataFilter with its configuration file.
 */
public class MonthlyHolidayFilter {

	public MonthlyHolidayFilter( Application application ) {
	}
}

/*
 * Holds no state: the constructor accepts the host application and keeps no reference to it.
 */
package de.norvovex.charts;

import com.infodesire.v20.application.Application;

/**
 * The filter of the chart parameters that choose employees; the chart hands it to the host's
 * ChartInputDataFilter with its configuration file.
 */
public class EmployeeChartFilter {

	public EmployeeChartFilter( Application application ) {
	}
}

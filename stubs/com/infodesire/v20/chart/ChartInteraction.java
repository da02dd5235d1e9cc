// Stand-in for the host framework (com.infodesire.v20): a clickable spot of a chart image: the chart line and the date at that spot.
package com.infodesire.v20.chart;

import java.util.Date;

public class ChartInteraction {

	private final int line;
	private final Date date;

	public ChartInteraction( int line, Date date ) {
		this.line = line;
		this.date = date;
	}

	/**
	 * The index of the chart line clicked.
	 */
	public int getLine() {
		return line;
	}

	/**
	 * The date under the click.
	 */
	public Date getDate() {
		return date;
	}
}

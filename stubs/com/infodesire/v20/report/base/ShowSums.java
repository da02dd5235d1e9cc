// Stand-in for the host framework (com.infodesire.v20): which sums a report shows.
package com.infodesire.v20.report.base;

public enum ShowSums {
	/** No sums. */
	NONE,
	/** One line with the sum of each numeric column at the end. */
	TOTALS
}

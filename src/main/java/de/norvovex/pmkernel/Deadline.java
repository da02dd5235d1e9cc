/*
 * Read-only pair of dates: the milestone date and the report date it belongs to.
 */
package de.norvovex.pmkernel;

import java.util.Date;

/**
 * A deadline of a milestone: the date the milestone was due at a report date.
 */
public interface Deadline extends Entity {

	Date getMilestoneDate();

	Date getReportDate();
}

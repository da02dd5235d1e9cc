/*
 * Describes a timing entity whose minimum and maximum buffers can each be applied to a Date or a
 * PersonDayTime; every variant takes a date and a forward flag and returns the shifted value.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.util.time.PersonDayTime;

import java.util.Date;

/**
 * A timing between two planned items: the successor starts at least the minimum and at most the
 * maximum buffer time after the predecessor.
 */
public interface ProjectTiming extends Entity {

	Date applyMinBufferTime( Date date, boolean forward );

	PersonDayTime applyMinBufferTime( PersonDayTime predecessorDate, boolean forward );

	Date applyMaxBufferTime( Date date, boolean forward );

	PersonDayTime applyMaxBufferTime( PersonDayTime predecessorDate, boolean forward );
}

/*
 * Copies an employee's WorkTime into a team assignment's Capacity. The employee is reached through
 * the assignment's Employee link, and any failure there leaves the assignment unchanged.
 */
package de.norvovex.modules.teamAssignment;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

/**
 * Helpers for team assignments (an employee assigned to a team with a share of his time).
 */
public class TeamAssignmentUtils {

	/**
	 * Sets the assignment's Capacity to the work time (percent) of its Employee, 100 if the
	 * employee has none.
	 */
	public static void setCapacity(Application application, Document teamAssignment) {
		Document employee;
		try {
			employee = teamAssignment.followLink("Employee", false);
		} catch (DatastoreException ex) {
			application.log(ex);
			// A datastore or access failure is logged and Capacity is not touched.
			return;
		} catch (AccessException ex) {
			application.log(ex);
			return;
		}
		if (employee == null) {
			// An empty Employee link also leaves Capacity as it is.
			return;
		}
		// An employee without WorkTime counts as full time; one with WorkTime 50 gives Capacity
		// 50.
		double capacity = 100;
		if (employee.hasValue("WorkTime") && !employee.getValue("WorkTime").isNull()) {
			capacity = employee.doubleValue("WorkTime");
		}
		// The value is set here but not saved.
		teamAssignment.setValue("Capacity", capacity);
	}
}

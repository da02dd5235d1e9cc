/*
 * Registers the time tracking service with the application under the name TimeTracker and a fixed
 * description.
 */
package de.norvovex.services.timetracker;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.services.AbstractService;

public class TimeTrackerService extends AbstractService {

	public TimeTrackerService( Application application ) {
		super( "TimeTracker", "Provides time tracking services",
				   application );
				   
	}

}

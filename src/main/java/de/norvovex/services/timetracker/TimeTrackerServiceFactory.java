/*
 * Builds TimeTrackerService instances for an application. The no-argument constructor uses the
 * fixed name TimeTracker and a default description, and createService makes a new service for the
 * application it is given.
 */
package de.norvovex.services.timetracker;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.services.AbstractServiceFactory;
import com.infodesire.v20.services.Service;
import com.infodesire.v20.services.ServiceException;

public class TimeTrackerServiceFactory extends AbstractServiceFactory {

	public TimeTrackerServiceFactory() {

		this(  "TimeTracker", "This service provides TimeTracker functionality" );

	}

	public TimeTrackerServiceFactory( String name, String description ) {

		super( name, description );

	}

	@Override
	public Service createService( Application application )
			throws ServiceException {
		// Each call makes a new service instance; no instance is shared between calls.
		return new TimeTrackerService( application );
	}


}

/*
 * Opens the project creation view, using the ProjectCreationConfig the application already holds
 * as a component, or building a new one when there is none.
 */
package de.norvovex.projectCreation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;

/**
 * Menu action that opens the project creation view, where the way of creating is chosen.
 */
public class ProjectCreationViewStarter
	extends GeneralAction {

	/**
	 * Sets the application the action runs in.
	 */
	public void init( Application application ) {
		setApplication( application );
	}


	@Override
	public void perform( Object source ) {

		// Relies on init having run first, because perform reads the application field that
		// setApplication fills.
		ProjectCreationConfig config =
			(ProjectCreationConfig)application.getComponentOfType( ProjectCreationConfig.class );
		if( config == null ) {
			config = new ProjectCreationConfig( application );
		}
		application.showView( new ProjectCreationView( application, config, (byte)-1 ) );
	}
}

/*
 * Decides whether a project's state falls into a meta state. It fetches the ProjectWorkflowConfig
 * registered with the application and compares the state's text with the configured active or
 * closed states. The config is looked up, and its document queried, on every call. A missing
 * config, a null state or an empty state all answer false.
 */
package de.norvovex.projectWorkflow;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;

import de.norvovex.projectWorkflow.constants.ProjectMetaStatus;

import java.util.Collection;

/**
 * Answers questions about the workflow states of projects, after the application's
 * ProjectWorkflowConfig; a component of the application.
 */
public class ProjectWorkflowManager {

	private Application application;

	public ProjectWorkflowManager( Application application ) {
		this.application = application;
	}


	/**
	 * Whether a project state (a Value, or any object whose text is the state) belongs to the
	 * meta state: ACTIVE to the configured active states, CLOSED to the closed ones. An empty
	 * state belongs to none.
	 */
	public boolean isMetaState( ProjectMetaStatus metaStatus, Object state ) {
		if( state == null ) {
			return false;
		}
		// Values are compared by their text, so a Value and a String with the same text match.
		String text = state instanceof Value ? ( (Value)state ).stringValue() : state.toString();
		if( text == null || text.length() == 0 ) {
			return false;
		}
		ProjectWorkflowConfig config =
			(ProjectWorkflowConfig)application.getComponentOfType( ProjectWorkflowConfig.class );
		if( config == null ) {
			return false;
		}
		// Every metaStatus other than ACTIVE, null included, reads the closed states.
		Collection<Value> states = metaStatus == ProjectMetaStatus.ACTIVE
			? config.getActiveStates() : config.getClosedStates();
		for( Value value : states ) {
			// The comparison is exact and case-sensitive. The states taken from split text were
			// trimmed, but the given text is not, so " open" does not match "open".
			if( text.equals( value.stringValue() ) ) {
				return true;
			}
		}
		return false;
	}
}

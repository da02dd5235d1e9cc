package de.norvovex.projectWorkflow.constants;

/**
 * The meta states that group the workflow states of projects (the values of their field Active).
 */
public enum ProjectMetaStatus {

	/** States in which a project is worked on. */
	ACTIVE,

	/** States in which a project is closed. */
	CLOSED
}

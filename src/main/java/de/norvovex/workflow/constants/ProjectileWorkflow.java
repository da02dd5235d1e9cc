/*
 * Names workflows as the constants of the nested enum Type; the private constructor keeps the
 * outer class from being instantiated.
 */
package de.norvovex.workflow.constants;

/**
 * Workflows that the project starts. The name of a Type is the name of the workflow configuration.
 */
public class ProjectileWorkflow {

	public enum Type {
		TravelConfirmation,
		CompoundTravelConfirmation,
		TravelHeaderApplication,
		TravelApplication,
		TravelApplicationDraft,
		TravelApplicationNew
	}

	private ProjectileWorkflow() {
	}
}

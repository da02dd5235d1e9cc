package de.norvovex.project;

/**
 * Marks project dependants that may exist without a project. Their getProject() gives null when
 * no project is set.
 */
public interface MaybeProjectIndependent {

	/**
	 * Whether a project is set.
	 */
	public boolean hasProject();
}

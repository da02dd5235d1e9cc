/*
 * Fixes the role name Projectmanager for DefaultRole, which links it per client.
 */
package de.norvovex.access.defaults;

/**
 * The default role of project managers.
 */
public class ProjectmanagerRole extends DefaultRole {

	public static final String NAME = "Projectmanager";

	public ProjectmanagerRole() {
		super( NAME );
	}
}

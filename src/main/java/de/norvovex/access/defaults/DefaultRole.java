/*
 * Subclasses fix a role name once through the constructor, and getRoleLink pairs that name with
 * any client id to form a RoleLink.
 */
package de.norvovex.access.defaults;

import com.infodesire.v20.application.components.ApplicationComponent;

/**
 * Component standing for one of the roles every client has. The role is a Role document whose
 * key is the role name.
 */
public abstract class DefaultRole implements ApplicationComponent {

	private final String role;

	protected DefaultRole( String role ) {
		this.role = role;
	}

	public RoleLink getRoleLink( String clientId ) {
		return new RoleLink( clientId, role );
	}
}

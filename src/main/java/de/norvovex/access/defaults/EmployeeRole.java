/*
 * Fixes the role name Employee for DefaultRole.
 */
package de.norvovex.access.defaults;

/**
 * The default role of employees.
 */
public class EmployeeRole extends DefaultRole {

	public static final String NAME = "Employee";

	public EmployeeRole() {
		super( NAME );
	}
}

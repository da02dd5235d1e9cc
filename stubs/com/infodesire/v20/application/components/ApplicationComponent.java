// Stand-in for the host framework (com.infodesire.v20): marks a component the host creates per application.
package com.infodesire.v20.application.components;

/**
 * Marks a component the host creates for each application (from its configuration) and
 * registers there (Application.registerComponent).
 */
public interface ApplicationComponent {
}

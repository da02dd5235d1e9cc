// Stand-in for the host framework (com.infodesire.v20): marks a component the host creates once for the server.
package com.infodesire.v20.application.components;

/**
 * Marks a component the host creates once for the server (shared by all applications).
 */
public interface ServerComponent {
}

// Stand-in for the host framework (com.infodesire.v20): marks a component whose work is done by creating it.
package com.infodesire.v20.application.components;

/**
 * Marks a component whose job runs when the host creates it (its constructor does the work).
 */
public interface InstantiatingComponent {
}

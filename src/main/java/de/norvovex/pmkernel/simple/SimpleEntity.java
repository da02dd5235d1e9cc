package de.norvovex.pmkernel.simple;

import de.norvovex.pmkernel.Entity;

/**
 * An entity held in memory in a SimpleEntityPool instead of a document.
 */
public interface SimpleEntity extends Entity {
}

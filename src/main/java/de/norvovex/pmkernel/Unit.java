package de.norvovex.pmkernel;

/**
 * An organisational unit that employees belong to.
 */
public interface Unit extends Entity {
}

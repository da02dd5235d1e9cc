/*
 * Looks an entity up either by a ready EntityAddress or by its two parts, type and id.
 */
package de.norvovex.pmkernel;

/**
 * Finds entities by their address.
 */
public interface EntityFinder {

	Entity find( EntityAddress address );

	Entity find( EntityType type, String id );
}

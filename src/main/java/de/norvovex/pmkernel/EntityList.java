/*
 * Indexed list of entities, with indexes running from 0 to size minus 1.
 */
package de.norvovex.pmkernel;

/**
 * Ordered list of entities. A list that belongs to a container tells it of every addition.
 */
public interface EntityList<T extends Entity> {

	int size();

	T getEntity( int index );

	/**
	 * Same as getEntity.
	 */
	T get( int index );

	void add( T entity );
}

/*
 * List of entities that keeps insertion order in an ArrayList and can report additions to an
 * owning Container. get and getEntity read the same slot.
 */
package de.norvovex.pmkernel.model;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;

import java.util.ArrayList;
import java.util.List;

/**
 * EntityList over an ArrayList. With a container, each addition is reported to it after the list
 * changed.
 */
public class EntityListImpl<T extends Entity> implements EntityList<T> {

	private final List<T> entities = new ArrayList<T>();

	/**
	 * Null means no reporting; the container is fixed at construction.
	 */
	private final Container container;

	public EntityListImpl() {
		this( null );
	}

	public EntityListImpl( Container container ) {
		this.container = container;
	}

	@Override
	public int size() {
		return entities.size();
	}

	@Override
	public T getEntity( int index ) {
		// An index out of range throws the IndexOutOfBoundsException of ArrayList.
		return entities.get( index );
	}

	@Override
	public T get( int index ) {
		return getEntity( index );
	}

	@Override
	public void add( T entity ) {
		// The entity is appended before the notice, so the index passed is its position: the third
		// entity added gets index 2.
		entities.add( entity );
		if ( container != null )
			container.notifyAdd( this, entities.size() - 1, entity );
	}

	@Override
	public String toString() {
		return entities.toString();
	}
}

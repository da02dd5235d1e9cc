/*
 * Orders entities by the natural order of their ids; every instance equals every other, since none
 * holds state.
 */
package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel.Entity;

import java.util.Comparator;

public class EntityIdComparator implements Comparator<Entity> {

	@Override
	public int compare(Entity e1, Entity e2) {
		return e1.getId().compareTo(e2.getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof EntityIdComparator) {
			return true;
		} else {
			return false;
		}
	}


}

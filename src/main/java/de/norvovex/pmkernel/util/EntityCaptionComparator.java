/*
 * Orders entities by their caption text, passing the same includeType flag to getCaption on both
 * sides; two such comparators are equal exactly when their flags match.
 */
package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel.Entity;

import java.util.Comparator;

public class EntityCaptionComparator implements Comparator<Entity> {

	private boolean includeType;

	public EntityCaptionComparator(boolean includeType) {
		this.includeType = includeType;
	}

	@Override
	public int compare(Entity e1, Entity e2) {
		return e1.getCaption(includeType).compareTo(e2.getCaption(includeType));
	}
	
	@Override
	 public boolean equals(Object obj) {
		if (obj instanceof EntityCaptionComparator) {
			return (this.includeType == ((EntityCaptionComparator)obj).includeType);
		} else {
			return false;
		}
	}

}

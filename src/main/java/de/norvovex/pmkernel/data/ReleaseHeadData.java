/*
 * Base for release entities that fixes the entity type and leaves the parent release and the
 * include and exclude lists to subclasses, which createModuleListing combines.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ReleaseHead;

/**
 * Abstract base for releases: parent release and the included and excluded modules.
 */
public abstract class ReleaseHeadData extends EntityBase implements ReleaseHead {

	@Override
	public EntityType getEntityType() {
		return EntityType.RELEASE_HEAD;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The release this one is based on, or null.
	 */
	public abstract ReleaseHead getParent();

	/**
	 * Modules added to the parent's listing; getExclude holds those removed from it.
	 */
	public abstract EntityList getInclude();

	public abstract EntityList getExclude();
}

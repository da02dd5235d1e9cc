/*
 * Base for release version entities that fixes the entity type and leaves the release head, the
 * include and exclude lists and the module listing to subclasses.
 */
package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ReleaseHead;

import java.util.List;

/**
 * Abstract base for release versions: the release head and the included and excluded modules.
 */
public abstract class ReleaseVersionData extends EntityBase {

	@Override
	public EntityType getEntityType() {
		return EntityType.RELEASE_VERSION;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The class does not implement ReleaseHead, so a version reaches release data only through
	 * this head.
	 */
	public abstract ReleaseHead getReleaseHead();

	public abstract EntityList getInclude();

	public abstract EntityList getExclude();

	/**
	 * The modules of the version: the head's listing plus the included modules minus the
	 * excluded ones.
	 */
	public abstract List createModuleListing();
}

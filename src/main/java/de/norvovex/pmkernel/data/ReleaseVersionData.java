package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ReleaseHead;

import java.util.List;

/**
 * Abstract base for release versions: the release head and the included and excluded modules.
 */
public abstract class ReleaseVersionData implements Entity {

	@Override
	public EntityType getEntityType() {
		return EntityType.RELEASE_VERSION;
	}

	protected String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getCaption( boolean includeType ) {
		return (includeType?getEntityType().toString():"")+" "+getId();
	}

	private EntityAddress entityAddress;

	@Override
	public EntityAddress getEntityAddress() {
		if (entityAddress==null)
			entityAddress = new EntityAddress( this );
		return entityAddress;
	}

	@Override
	public int hashCode() {
		return getEntityAddress().hashCode();
	}

	@Override
	public boolean equals( Object obj ) {
		return ( obj instanceof Entity ) && getEntityAddress().equals( ((Entity)obj).getEntityAddress() );
	}

	@Override
	public String toString() {
		return getCaption( true );
	}

	public abstract ReleaseHead getReleaseHead();

	public abstract EntityList getInclude();

	public abstract EntityList getExclude();

	/**
	 * The modules of the version: the head's listing plus the included modules minus the
	 * excluded ones.
	 */
	public abstract List createModuleListing();
}

package de.norvovex.pmkernel.data;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ReleaseHead;

/**
 * Abstract base for releases: parent release and the included and excluded modules.
 */
public abstract class ReleaseHeadData implements ReleaseHead {

	@Override
	public EntityType getEntityType() {
		return EntityType.RELEASE_HEAD;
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

	/**
	 * The release this one is based on, or null.
	 */
	public abstract ReleaseHead getParent();

	public abstract EntityList getInclude();

	public abstract EntityList getExclude();
}

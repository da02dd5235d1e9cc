/*
 * Immutable key made of an entity's type and id, used for equality, hashing and cache lookup. The
 * Entity constructor reads type and id once, so the address does not follow later id changes.
 */
package de.norvovex.pmkernel;

/**
 * Address of an entity: its type and id. Two addresses are equal when type and id are equal.
 */
public class EntityAddress {

	private final EntityType entityType;

	private final String id;

	public EntityAddress( Entity entity ) {
		this( entity.getEntityType(), entity.getId() );
	}

	public EntityAddress( EntityType entityType, String id ) {
		this.entityType = entityType;
		this.id = id;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( !( obj instanceof EntityAddress ) )
			return false;
		EntityAddress other = (EntityAddress) obj;
		// Types are compared with ==, which is exact for enum constants; a null id equals only a
		// null id.
		return entityType == other.entityType
			&& ( id == null ? other.id == null : id.equals( other.id ) );
	}

	@Override
	public int hashCode() {
		// Combines both parts as type hash times 31 plus id hash; a null part counts as 0, which
		// keeps this consistent with equals.
		return ( entityType == null ? 0 : entityType.hashCode() ) * 31 + ( id == null ? 0 : id.hashCode() );
	}

	/**
	 * Type and id, e.g. "Job:7".
	 */
	@Override
	public String toString() {
		return entityType + ":" + id;
	}
}

/*
 * The address is built from getEntityType and getId on first use and then kept; hashCode and
 * equals both go through it, so they always agree.
 */
package de.norvovex.pmkernel;

/**
 * Identity shared by the kernel's entities: equal by their entity address, shown by their caption
 * (type and id, unless a subclass captions itself).
 */
public abstract class EntityBase implements Entity {


    @Override
    public String getCaption( boolean includeType )
    {
        return ( includeType ? getEntityType().toString() : "" ) + " " + getId();
    }


    /**
     * Stays cached once built. A subclass whose id can change must set this to null, as Process
     * does when its job list changes.
     */
    protected EntityAddress entityAddress;


    @Override
    public EntityAddress getEntityAddress()
    {
        if ( entityAddress == null )
            entityAddress = new EntityAddress( this );
        return entityAddress;
    }


    @Override
    public int hashCode()
    {
        return getEntityAddress().hashCode();
    }


    @Override
    public boolean equals( Object obj )
    {
        // Accepts any Entity, not only subclasses of this class, as long as its address matches.
        return ( obj instanceof Entity ) && getEntityAddress().equals( ( (Entity) obj ).getEntityAddress() );
    }


    @Override
    public String toString()
    {
        return getCaption( true );
    }
}

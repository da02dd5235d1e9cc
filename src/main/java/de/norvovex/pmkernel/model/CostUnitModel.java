package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;

/**
 * Cost unit model: a cost unit valid from begin to end.
 */
public abstract class CostUnitModel implements Entity {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.COST_UNIT;
    }


    public abstract java.util.Date getBegin();


    public abstract void setBegin( java.util.Date begin );


    public abstract java.util.Date getEnd();


    public abstract void setEnd( java.util.Date end );

    private EntityAddress entityAddress;


    @Override
    public EntityAddress getEntityAddress()
    {
        if ( entityAddress == null )
            entityAddress = new EntityAddress( this );
        return entityAddress;
    }


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }


    @Override
    public int hashCode()
    {
        return getEntityAddress().hashCode();
    }


    @Override
    public boolean equals( Object obj )
    {
        return ( obj instanceof Entity ) && getEntityAddress().equals( ( (Entity) obj ).getEntityAddress() );
    }


    @Override
    public String toString()
    {
        return getCaption( true );
    }
}

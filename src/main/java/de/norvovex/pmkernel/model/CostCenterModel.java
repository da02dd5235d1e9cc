package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.CostCenter;

/**
 * Cost center model.
 */
public abstract class CostCenterModel implements CostCenter {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.COST_CENTER;
    }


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

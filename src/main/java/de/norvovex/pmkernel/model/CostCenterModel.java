/*
 * Abstract cost center entity that only fixes the entity type to COST_CENTER and leaves everything
 * else to subclasses.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.CostCenter;

/**
 * Cost center model.
 */
public abstract class CostCenterModel extends EntityBase implements CostCenter {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.COST_CENTER;
    }


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }
}

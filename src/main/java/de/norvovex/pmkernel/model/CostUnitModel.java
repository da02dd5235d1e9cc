/*
 * Abstract cost unit entity whose date accessors are left to subclasses; only the entity type
 * COST_UNIT is fixed here.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;

/**
 * Cost unit model: a cost unit valid from begin to end.
 */
public abstract class CostUnitModel extends EntityBase {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.COST_UNIT;
    }


    /**
     * Nothing here checks that begin lies before end or that either date is set.
     */
    public abstract java.util.Date getBegin();


    public abstract void setBegin( java.util.Date begin );


    public abstract java.util.Date getEnd();


    public abstract void setEnd( java.util.Date end );


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }
}

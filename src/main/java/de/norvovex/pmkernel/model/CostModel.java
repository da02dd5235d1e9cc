/*
 * Abstract cost entity that caches its parent cost and its sub-cost list. Each is loaded through a
 * subclass hook the first time its getter finds it null.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Cost;
import de.norvovex.pmkernel.EntityList;

/**
 * Cost model: parent cost and sub-costs are cached here and loaded on first access.
 */
public abstract class CostModel extends EntityBase implements Cost {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.COST;
    }


    /**
     * Null means not loaded; loadParentCost is expected to fill it through setParentCost.
     */
    private Cost parentCost;


    @Override
    public Cost getParentCost()
    {
        // If loadParentCost leaves the field null, every later call runs it again.
        if ( parentCost == null )
            loadParentCost();
        return parentCost;
    }


    public void setParentCost( Cost parentCost )
    {
        this.parentCost = parentCost;
    }


    protected abstract void loadParentCost();


    /**
     * Null means not loaded; loadSubcosts is expected to fill it through setSubcosts.
     */
    private EntityList<Cost> subcosts;


    @Override
    public EntityList<Cost> getSubcosts()
    {
        // The same lazy rule applies as for the parent: a hook that sets nothing is run again on
        // the next call.
        if ( subcosts == null )
            loadSubcosts();
        return subcosts;
    }


    public void setSubcosts( EntityList<Cost> subcosts )
    {
        this.subcosts = subcosts;
    }


    protected abstract void loadSubcosts();


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }
}

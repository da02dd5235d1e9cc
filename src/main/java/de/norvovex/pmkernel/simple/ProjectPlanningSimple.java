package de.norvovex.pmkernel.simple;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.ProjectPlanning;
import de.norvovex.pmkernel.model.ProjectPlanningModel;

import java.awt.Color;

/**
 * A project planning where the model is in memory.
 */
public class ProjectPlanningSimple extends ProjectPlanningModel 
   implements SimpleEntity {

    /**
     * In-Memory entity pool
     */
    private SimpleEntityPool entityPool = null;

    /**
     * Associated application
     */
    private Application application = null;

    /**
     * Load stub
     */
    protected void loadJob() {
    }

    /**
     * Find an entity by its Id
     */
    public Entity find(String id) {
        // Without a pool nothing is ever stored, so lookups return null rather than failing.
        if (entityPool!=null)
            return entityPool.find(getEntityType(), id);
        else
            return null;
    }

    /**
     * Store in the entity pool
     */
    public void save() {
        // Until setEntityPool is called, save does nothing. The pool keys on entity type and id,
        // so saving again replaces the earlier entry.
        if (entityPool!=null) {
            entityPool.store(this);
        }
    }

    /**
     * Remove from the entity pool
     */
    public void remove() {
        // Removal uses the same type and id key, so removing an entity that was never stored
        // leaves the pool unchanged.
        if (entityPool!=null) {
            entityPool.remove(this);
        }
    }

    /**
     * Set entity pool
     */
    public void setEntityPool( SimpleEntityPool entityPool ) {
        this.entityPool = entityPool;
    }

    /**
     * Get entity pool
     */
    public SimpleEntityPool getEntityPool() {
        return entityPool;
    }

    /**
     * Instances made here start with neither pool nor application; both must be set before save,
     * find or remove have effect.
     */
    protected ProjectPlanning createProjectPlanning() {
        return new ProjectPlanningSimple();
    }

    public void reload() { }

    public Application getApplication() {
        return application;
    }

    public void setApplication( Application application ) {
        this.application = application;
    }

    public LocalizedString getStateValue() {
        return null;
    }

    public Color getStateColor() {
        return null;
    }

    public DocumentLink createLink() {
        return null;   
    }

}

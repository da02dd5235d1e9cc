/*
 * Wraps a kernel entity as a Gantt row, using the string form of the entity's EntityAddress as the
 * row id and forwarding type, caption, state and state color to the entity.
 */
package de.norvovex.gantt.row;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityAddress;
import de.norvovex.pmkernel.EntityType;

import java.awt.Color;

public abstract class EntityBasedGanttRow extends AbstractGanttRow {

    /**
     * Protected so subclasses can cast it to their concrete entity type; it is set once in the
     * constructor.
     */
    protected Entity entity;


    public EntityBasedGanttRow( Entity entity ) {

        super( new EntityAddress( entity ).toString() );

        this.entity = entity;
    }


    public Entity getEntity() {

        return entity;
    }


    public EntityType getEntityType() {

        return entity.getEntityType();
    }


    public String getCaption( boolean showDocumentType ) {

        return entity.getCaption( showDocumentType );
    }


    public LocalizedString getState() {

        return entity.getStateValue();
    }


    public Color getStateColor() {

        return entity.getStateColor();
    }

}

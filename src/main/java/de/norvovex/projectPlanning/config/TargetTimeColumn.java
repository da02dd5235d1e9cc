/*
 * Column for the TargetTime field that is marked as a time column and hidden on milestone rows.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class TargetTimeColumn extends ProcessBasedColumn {

    public static final String FIELD_NAME = "TargetTime";

    public TargetTimeColumn() {
        super();

        setCaption( new LocalizedString( "Document", "TargetTime" ) );
        setField( FIELD_NAME );
        setTextColumns( 20 );
    }

    @Override
    public boolean getAbsent( Entity entity, boolean firstOfGroup ) {

        // Unlike the sibling columns, a null entity counts as absent here. Every entity that is
        // not a milestone is present, later jobs of a group included, because the parent's
        // job-group rule is not consulted.
        if ( entity == null ) {

            return true;

        }

        else {

            return entity.getEntityType() == EntityType.MILESTONE;
        }
    }

    /**
     * Marks this column as a time column.
     *
     * @return always true.
     */
    @Override
    public boolean isTimeColumn() {
        return true;
    }

}

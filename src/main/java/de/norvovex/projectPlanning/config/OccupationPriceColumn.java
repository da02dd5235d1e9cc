/*
 * Column for the OccupationPrice field that writes values through the process-based rule and hides
 * the cell on milestone and project rows.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class OccupationPriceColumn extends ProcessBasedColumn {

    public static final String FIELD_NAME = "OccupationPrice";

    public OccupationPriceColumn() {
        super();

        setCaption( new LocalizedString( "Document", "OccupationPrice" ) );
        setField( FIELD_NAME );
        setTextColumns( 20 );

    }


    @Override
    public boolean getAbsent( Entity entity, boolean firstOfGroup ) {

        if ( entity != null ) {

            // Milestones and projects are absent outright. Any other entity, null included, falls
            // through to the parent, which hides every job row except the first of its group.
            if ( entity.getEntityType() == EntityType.MILESTONE ) {

                return true;

            }

            if ( entity.getEntityType() == EntityType.PROJECT ) {

                return true;

            }

        }

        return super.getAbsent( entity, firstOfGroup );

    }

}

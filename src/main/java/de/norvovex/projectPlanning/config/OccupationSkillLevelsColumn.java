/*
 * Column for the OccupationSkillLevels field that writes values through the process-based rule and
 * hides the cell on milestone, project and process rows.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class OccupationSkillLevelsColumn extends ProcessBasedColumn {

    public static final String FIELD_NAME = "OccupationSkillLevels";

    public OccupationSkillLevelsColumn() {
        super();

        setCaption( new LocalizedString( "Document", "OccupationSkillLevels" ) );
        setField( FIELD_NAME );
        setTextColumns( 20 );

    }

    @Override
    public boolean getAbsent( Entity entity, boolean firstOfGroup ) {

        if ( entity != null ) {

            // These three checks go before the parent rule. Among the entity types tested, only a
            // job row that is first of its group keeps the cell, and a null entity reaches the
            // parent, which reports it present.
            if ( entity.getEntityType() == EntityType.MILESTONE ) {

                return true;

            }

            if ( entity.getEntityType() == EntityType.PROJECT ) {

                return true;

            }

            if ( entity.getEntityType() == EntityType.PROCESS ) {

                return true;

            }

        }

        return super.getAbsent( entity, firstOfGroup );

    }




}

/*
 * Column for the MilestoneCategory field, shown only on milestone rows.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class MilestoneCategoryColumn extends SimpleFieldColumn {


    public static final String FIELD_NAME = "MilestoneCategory";

    public MilestoneCategoryColumn() {
        super();

        setCaption( new LocalizedString( "Document", "MilestoneCategory" ) );
        setField( FIELD_NAME );
        setTextColumns( 20 );


    }

    @Override
    public boolean getAbsent( Entity entity, boolean firstOfGroup ) {

        // A null entity counts as present, so the cell is not hidden when no row entity is given.
        if ( entity == null ) {

            return false;

        }

        // Every other entity type, jobs, processes and projects included, is absent, so only
        // milestone rows show the field.
        if ( entity.getEntityType() != EntityType.MILESTONE ) {

            return true;

        }
        else {

            return false;

        }

    }

}

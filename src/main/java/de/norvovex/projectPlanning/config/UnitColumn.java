/*
 * Column for the Unit field that writes values through the process-based rule, hides the cell on
 * milestone and project rows, and shows its field component as a list without the find control.
 */
package de.norvovex.projectPlanning.config;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;

public class UnitColumn extends ProcessBasedColumn {

    public static final String FIELD_NAME = "Unit";

    public UnitColumn() {
        super();

        setCaption( new LocalizedString( "Document", "Unit" ) );
        setField( FIELD_NAME );
        setTextColumns( 20 );
    }

    @Override
    public boolean getAbsent( Entity entity, boolean firstOfGroup ) {
        if ( entity != null ) {
            // Milestones and projects are absent outright. For any other entity, null included,
            // the parent rule keeps only the first job of a group.
            if ( entity.getEntityType() == EntityType.MILESTONE ) {
                return true;
            }

            if ( entity.getEntityType() == EntityType.PROJECT ) {
                return true;
            }
        }

        return super.getAbsent( entity, firstOfGroup );
    }


    @Override
    public void tuneComponent( ViewComponent component, Document document ) {
        // The parent call runs first, so the 20-column width set in the constructor is applied
        // before list mode is turned on and the find control is hidden.
        super.tuneComponent( component, document );
        if ( component instanceof FieldComponent ) {
            ( (FieldComponent)component ).setShowFind( false );
            ( (FieldComponent)component ).setListMode( true );
        }
    }

}

/*
 * Wraps a Unit document as a Unit entity. DocumentEntity receives the document and supplies all
 * behaviour except the entity type.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Unit;

/**
 * Unit entity backed by a Unit document (key Unit).
 */
public class UnitDocument extends DocumentEntity implements Unit {


    public UnitDocument( Document document )
    {
        super( document );
    }


    @Override
    public EntityType getEntityType()
    {
        return EntityType.UNIT;
    }
}

/*
 * Abstract unit model over UnitData. Its container hooks notifyAdd and notifyRemove ignore list
 * changes, and checkValid returns null instead of a DocumentValidity, so subclasses inherit these
 * defaults.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.data.UnitData;

public abstract class UnitModel extends UnitData implements Container {


    @Override
    public void notifyAdd(EntityList list, int index, Entity entity) {

    }


    @Override
    public void notifyRemove(EntityList list, int index, Entity entity) {

    }


    @Override
    public DocumentValidity checkValid() {
        return null;
    }


}

/*
 * Builds a release head's module listing. It starts from the parent's listing, or from a new empty
 * list at the root. It then adds the deep sub-modules of every included module head and removes
 * the deep sub-modules of every excluded one. Because exclusions run last, they override both
 * inherited entries and this head's own inclusions.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ModuleHead;
import de.norvovex.pmkernel.ReleaseHead;
import de.norvovex.pmkernel.data.ReleaseHeadData;

import java.util.ArrayList;
import java.util.List;

public abstract class ReleaseHeadModel extends ReleaseHeadData implements Container {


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


    @Override
    public List createModuleListing() {
        ReleaseHead parent = getParent();
        List list = null;
        if ( parent != null ) {
            // Recurses up the parent chain, so the listing collects the includes and excludes of
            // every ancestor before this head's own.
            list = parent.createModuleListing();
        }
        else {
            list = new ArrayList();
        }
        {
            EntityList l = getInclude();
            for ( int i = 0; i < l.size(); ++i ) {
                ModuleHead mh = (ModuleHead)l.getEntity( i );
                mh.findSubModulesDeep( list );
            }
        }
        {
            EntityList l = getExclude();
            for ( int i = 0; i < l.size(); ++i ) {
                ModuleHead mh = (ModuleHead)l.getEntity( i );
                List removeables = new ArrayList();
                mh.findSubModulesDeep( removeables );
                // Each exclude's full sub-module tree is gathered into a separate list first, so
                // removeAll drops every matching entry from the listing.
                list.removeAll( removeables );
            }
        }

        return list;
    }


}

/*
 * Builds a release version's module listing on top of its release head's listing. It adds the deep
 * sub-modules of each included module head, then removes the deep sub-modules of each excluded
 * one. Removal comes after addition, so an exclusion always wins over an inclusion.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityList;
import de.norvovex.pmkernel.ModuleHead;
import de.norvovex.pmkernel.data.ReleaseVersionData;

import java.util.ArrayList;
import java.util.List;

public abstract class ReleaseVersionModel extends ReleaseVersionData implements Container {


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
        // The head's listing already holds that head's whole parent chain, so the version only
        // layers its own includes and excludes on top of it.
        List list = getReleaseHead().createModuleListing();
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
                list.removeAll( removeables );
            }
        }

        return list;
    }


}

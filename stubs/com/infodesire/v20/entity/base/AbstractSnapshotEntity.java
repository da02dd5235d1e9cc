// Stand-in for the host framework (com.infodesire.v20): base of the detached snapshot entities.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.entity.Entity;

/**
 * Base of an entity copy that holds its properties as SnapshotValues and is not stored; the
 * subclasses implement all of Entity themselves.
 */
public abstract class AbstractSnapshotEntity implements Entity {


    protected AbstractSnapshotEntity() {
    }


}

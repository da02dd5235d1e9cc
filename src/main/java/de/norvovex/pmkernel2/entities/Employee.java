package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.entity.Entity;

/**
 * The entity Employee, as other entities refer to it.
 */
public interface Employee extends Entity {
}

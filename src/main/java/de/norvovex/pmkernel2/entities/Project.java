package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.entity.Entity;

/**
 * The entity Project, as other entities refer to it.
 */
public interface Project extends Entity {
}

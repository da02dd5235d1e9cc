package de.norvovex.pmkernel;

import java.util.List;

/**
 * A release: the modules it includes, based on its parent release.
 */
public interface ReleaseHead extends Entity {

	/**
	 * The modules of the release: the parent's listing plus the included modules minus the
	 * excluded ones.
	 */
	List createModuleListing();
}

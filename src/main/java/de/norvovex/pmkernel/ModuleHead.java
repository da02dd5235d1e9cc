package de.norvovex.pmkernel;

import java.util.List;

/**
 * A module of a release; modules form a tree of sub-modules.
 */
public interface ModuleHead extends Entity {

	/**
	 * Adds this module and all modules below it to the list.
	 */
	void findSubModulesDeep( List list );
}

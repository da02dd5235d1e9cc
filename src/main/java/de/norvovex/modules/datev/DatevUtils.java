/*
 * A null Projectile counts as not set up, so callers can pass whatever getComponentOfType returned
 * without checking it first.
 */
package de.norvovex.modules.datev;

import de.norvovex.projectile.Projectile;

/**
 * Helpers of the DATEV export.
 */
public class DatevUtils {

	/**
	 * True if the DATEV export is set up: a stored "Datev" customization exists.
	 */
	public static boolean useDatev(Projectile projectile) {
		return projectile != null && projectile.getCustomization("Datev") != null;
	}
}

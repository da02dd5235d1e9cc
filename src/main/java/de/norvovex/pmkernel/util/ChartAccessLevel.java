/*
 * Immutable holder of the two chart access levels, stored as bytes, and the old style flag. It
 * only carries the values given to its constructor.
 */
package de.norvovex.pmkernel.util;

/**
 * The access levels the charts grant project managers and unit managers, or the old style access
 * when neither is configured.
 */
public class ChartAccessLevel {

	private final byte projectManagerAccess;

	private final byte unitManagerAccess;

	/**
	 * When true, the caller is expected to use the old style access rather than the two levels.
	 */
	private final boolean oldStyleAccess;

	public ChartAccessLevel( byte projectManagerAccess, byte unitManagerAccess, boolean oldStyleAccess ) {
		this.projectManagerAccess = projectManagerAccess;
		this.unitManagerAccess = unitManagerAccess;
		this.oldStyleAccess = oldStyleAccess;
	}

	public byte getProjectManagerAccess() {
		return projectManagerAccess;
	}

	public byte getUnitManagerAccess() {
		return unitManagerAccess;
	}

	public boolean getOldStyleAccess() {
		return oldStyleAccess;
	}
}

/*
 * Holds six cost amounts of a business object (estimated and actual for internal, external gross
 * and external net) together with the Projectile they belong to. All fields are final and set only
 * by the constructor. It takes the amounts in pairs, estimate before actual, and since all six are
 * of type Value, swapped arguments still compile.
 */
package de.norvovex.projectile;

import com.infodesire.v20.document.Value;

/**
 * The costs of a business object, in pairs of estimated and actual amount: internal, external
 * gross and external net (in the default currency of the projectile).
 */
public class Cost {

	private final Value estimatedInternal;

	private final Value actualInternal;

	private final Value estimatedExternalGross;

	private final Value actualExternalGross;

	private final Value estimatedExternalNet;

	private final Value actualExternalNet;

	private final Projectile projectile;

	public Cost( Value estimatedInternal, Value actualInternal, Value estimatedExternalGross,
		Value actualExternalGross, Value estimatedExternalNet, Value actualExternalNet, Projectile projectile ) {
		this.estimatedInternal = estimatedInternal;
		this.actualInternal = actualInternal;
		this.estimatedExternalGross = estimatedExternalGross;
		this.actualExternalGross = actualExternalGross;
		this.estimatedExternalNet = estimatedExternalNet;
		this.actualExternalNet = actualExternalNet;
		this.projectile = projectile;
	}
}

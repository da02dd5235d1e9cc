/*
 * Holds the application and one entity cache for a single computation. Every getInstance call
 * makes a fresh instance, so entities are shared only among callers that pass the same cache
 * object along.
 */
package de.norvovex.pmkernel.cache;

import com.infodesire.v20.application.Application;

/**
 * Caches for one computation (e.g. one recalculation run): entities built on the way are kept, so
 * that they are not built again. A new cache starts empty.
 */
public class ComputationCache {

	private final Application application;

	/**
	 * Created together with the cache and never replaced.
	 */
	private final EntityCache entityCache = new EntityCache();

	public ComputationCache( Application application ) {
		this.application = application;
	}

	/**
	 * A new, empty cache for a computation in the application.
	 */
	public static ComputationCache getInstance( Application application ) {
		return new ComputationCache( application );
	}

	public Application getApplication() {
		return application;
	}

	public EntityCache getEntityCache() {
		return entityCache;
	}
}

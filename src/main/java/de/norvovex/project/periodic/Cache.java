package de.norvovex.project.periodic;

import com.infodesire.v20.cache.MemorySensitiveCache;
import com.infodesire.v20.document.CollectionDocument;

/** Cache for documents selected for project statistics.
 * Key is compound index (project id, period).
 */
public class Cache extends MemorySensitiveCache<CacheKey,CollectionDocument> {
}

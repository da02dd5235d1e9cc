// Stand-in for the host framework (com.infodesire.v20): a cache whose values the memory manager may drop.
package com.infodesire.v20.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class MemorySensitiveCache<K, V> {

    private final Map<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();

    /** The value for key, or null when none is kept (or the memory manager dropped it). */
    public synchronized V get( K key ) {
        SoftReference<V> reference = map.get( key );
        V value = reference == null ? null : reference.get();
        if( reference != null && value == null ) {
            map.remove( key );
        }
        return value;
    }

    public synchronized void put( K key, V value ) {
        map.put( key, new SoftReference<V>( value ) );
    }

    public synchronized void clear() {
        map.clear();
    }

}

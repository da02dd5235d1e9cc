/*
 * Splits a total into equal shares across buckets, visiting them from smallest capacity up. Each
 * share is capped at its bucket's capacity, and whatever a capped bucket cannot take is spread
 * over the buckets still to come. Any amount left after the last bucket becomes the overflow.
 * Buckets must be added before distribute, and results are read only after it.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.SimpleCompoundComparable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A distribution that distributes a given value to buckets
 * in equal parts, respecting each bucket's capacity.
 */
public class EvenDistribution implements Distribution {


    /**
     * Maps each key to its capacity, or to null for an unbounded bucket.
     */
    private Map buckets;
    /**
     * Sorted by capacity, then by insertion count, so equal capacities get distinct keys.
     * Unbounded buckets use Double.MAX_VALUE and so come last.
     */
    private SortedMap bucketsBySize;
    /**
     * Filled only by distribute. It is null until then, so getBucket before distribute throws
     * NullPointerException.
     */
    private Map result;
    private double overflow;


    public EvenDistribution() {
        buckets = new HashMap();
        bucketsBySize = new TreeMap();
        overflow = 0;
    }


    public void addBucket( Object key ) {
        buckets.put( key, null );
        bucketsBySize.put( new SimpleCompoundComparable( new Double( Double.MAX_VALUE ),
                                                         new Integer( bucketsBySize.size() ) ),
                           key );
    }


    public void addBucket( Object key, double size ) {
        buckets.put( key, new Double( size ) );
        bucketsBySize.put( new SimpleCompoundComparable( new Double( size ),
                                                         new Integer( bucketsBySize.size() ) ),
                           key );
    }


    public void distribute( double total ) {
        result = new HashMap();

        Iterator it = bucketsBySize.values().iterator();
        while ( it.hasNext() ) {
            Object key = it.next();
            Double bucket = (Double) buckets.get( key );

            // Counts the buckets not yet given a share, including the current one.
            int remainingBuckets = buckets.size() - result.size();

            // With capacities 2, unbounded, unbounded and a total of 9: the first share 9/3 = 3 is
            // capped to 2, leaving 7. Then 7/2 = 3.5 and 3.5/1 = 3.5 follow, so the overflow is 0.
            double value = total / remainingBuckets;

            if ( bucket != null &&
                 value > bucket.doubleValue() ) {
                value = bucket.doubleValue();
            }

            result.put( key, new Double( value ) );
            total -= value;
        }

        // Nonzero only when capped buckets could not absorb the total. With no buckets at all, the
        // whole total is overflow.
        overflow = total;
    }


    public double getBucket( Object key ) {
        // Throws NullPointerException for a key that was not included in the last distribute.
        return ( (Double) result.get( key ) ).doubleValue();
    }


    public double getOverflow() {
        return overflow;
    }


    public double getSize() {
        // Sums the stored capacities.
        return CollectionUtils.sumDouble( buckets.values() );
    }


}

/*
 * Holds child distributions under comparable keys and hands a total to them greedily, highest key
 * first. Each child receives at most its own size, and the remainder passes on to the next key.
 * The children are added and looked up by key, and distribute drives them all in one pass.
 */
package de.norvovex.tracking_2;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class CompoundDistribution implements Distribution {


    /**
     * Reverse natural order makes iteration, and so distribution, start at the largest key. All
     * keys must be mutually comparable, or put throws ClassCastException.
     */
    private SortedMap distributions = new TreeMap(Collections.reverseOrder());


    public CompoundDistribution() {
    }


    public void add(Object key, Distribution distribution) {
        // Adding under an existing key replaces the earlier child.
        distributions.put(key, distribution);
    }


    /**
     * Returns null when no child was added under the key.
     */
    public Distribution get(Object key) {
        return (Distribution) distributions.get(key);
    }


    public void addBucket(Object key) {
        throw new RuntimeException("Not implemented");
    }


    public void addBucket(Object key, double size) {
        throw new RuntimeException("Not implemented");
    }


    public void distribute(double total) {

        double totalDistributionSize = 0;
        Iterator it = distributions.values().iterator();
        while (it.hasNext()) {
            Distribution distribution = (Distribution) it.next();
            totalDistributionSize += distribution.getSize();
        }

        it = distributions.values().iterator();
        while (it.hasNext()) {
            Distribution distribution = (Distribution) it.next();

            // Each child takes its full size while enough is left. Example: sizes 5 under key 2
            // and 3 under key 1 with total 6 give 5 to key 2, then min(3, 1) = 1 to key 1.
            double distributed = Math.min(distribution.getSize(),
                                          total);
            distribution.distribute(distributed);

            // Once the total reaches 0, the remaining children are still called, with 0.
            total -= distributed;
        }

    }


    public double getBucket(Object key) {
        throw new RuntimeException("Not implemented");
    }


    public double getOverflow() {
        throw new RuntimeException("Not implemented");
    }


    public double getSize() {
        throw new RuntimeException("Not implemented");
    }


    public String toString() {
        // The hash code tells apart instances whose child maps print alike.
        return "CompoundDistribution " + hashCode() + ": " + distributions;
    }


}

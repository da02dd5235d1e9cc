package de.norvovex.tracking_2;

/**
 * Spreads a total over keyed buckets. How the total is split and what a bucket may hold is up to
 * the implementation.
 */
public interface Distribution {


    /**
     * Adds a bucket without a size limit.
     */
    public void addBucket( Object key );


    /**
     * Adds a bucket that holds at most size.
     */
    public void addBucket( Object key, double size );


    /**
     * Spreads total over the buckets added so far.
     */
    public void distribute( double total );


    /**
     * Amount given to the bucket by the last distribute.
     */
    public double getBucket( Object key );


    /**
     * Part of the last total that no bucket could take.
     */
    public double getOverflow();


    /**
     * Sum of the bucket sizes.
     */
    public double getSize();


}

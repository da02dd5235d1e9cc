/*
 * Splits a total across sized buckets in proportion to each bucket's size. Each share is trimmed
 * to whole minutes of an hour, and the rounding remainder goes to the largest bucket. Buckets are
 * registered with addBucket(key, size), then distribute fills the result map that getBucket reads,
 * so distribute has to run before getBucket.
 */
package de.norvovex.tracking_2;

import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.MathUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
*
* Distribution in parts according to relative amounts of the buckets' fill levels.
*
*/
@SuppressWarnings("rawtypes")
public class ProportionalDistribution
    implements Distribution
{

    /**
     * Maps each bucket key to its size as a Double; adding an existing key again replaces its
     * size.
     */
    private Map buckets = new HashMap();

    /**
     * Shares from the last distribute call; null until distribute has run.
     */
    private Map result;

    /**
     * No shown code changes it, so getOverflow returns 0.0.
     */
    private double overflow = 0.0d;


    public ProportionalDistribution()
    {
    }


    @Override
    public void addBucket( Object key )
    {
        // Only sized buckets are supported, since each share comes from a bucket's size relative
        // to the sum of all sizes.
        throw new RuntimeException( "ProportionalDistribution cannot handle unlimited buckets" );
    }


    @Override
    public void addBucket( Object key, double size )
    {
        buckets.put( key, new Double( size ) );
    }


    @Override
    public void distribute( double total )
    {
        // A fresh map on each call, so shares from an earlier call do not remain for buckets or
        // totals that have changed.
        result = new HashMap();

        double sum = 0.0d, distriSum = 0.0d;

        for ( Iterator iterator = buckets.values().iterator(); iterator.hasNext(); )
        {
            double bucketFillLevel = ( (Double) iterator.next() ).doubleValue();
            sum += bucketFillLevel;
        }

        double greatestPart = 0;
        Object greatestKey = null;
        double distriPart, decimal, fraction, compRest;
        int hours;
        for ( Iterator iterator = buckets.keySet().iterator(); iterator.hasNext(); )
        {
            Object key = iterator.next();
            double size = ( (Double) buckets.get( key ) ).doubleValue();

            // The strict comparison keeps the first key met among equal largest sizes, and HashMap
            // iteration order decides which one that is.
            if ( size > greatestPart )
            {
                greatestPart = size;
                greatestKey = key;
            }
            decimal = total * ( size / sum );
            // Integer division keeps the whole hours. For decimal 7.5, (int) 750 / 100 gives 7 and
            // the fraction is 0.5. compRest is then 0.3 after Value.round with 2 places, and
            // distriPart is 7 + 30/60 = 7.5, so the fraction becomes minutes before being turned
            // back into hours.
            hours = ( (int) ( decimal * 100 ) / 100 );
            fraction = ( decimal - hours );
            compRest = fraction * 60 / 100;
            compRest = Value.round( compRest, 2 );
            distriPart = hours + ( compRest * 100 ) / 60;
            distriSum += distriPart;

            result.put( key, new Double( distriPart ) );
        }

        // This is the remainder lost to per-bucket minute rounding. When its absolute value
        // exceeds 0.001 under MathUtils.greater, it is added to the largest bucket so that the
        // shares add up to total.
        double diff = total - distriSum;

        if ( MathUtils.greater( Math.abs( diff ), 0.0d, 0.001d ) )
            result.put( greatestKey, (Double) result.get( greatestKey ) + diff );
    }


    @Override
    public double getBucket( Object key )
    {
        return ( ( (Double) result.get( key ) ).doubleValue() );
    }


    @Override
    public double getOverflow()
    {
        return overflow;
    }


    public String toString()
    {
        StringBuffer result = new StringBuffer();
        String sep = "";
        for ( Iterator iterator = buckets.keySet().iterator(); iterator.hasNext(); )
        {
            Object key = iterator.next();
            result.append( sep );
            result.append( key );
            result.append( '=' );
            // getBucket throws NullPointerException before distribute has run, or for a key
            // without a result; the entry is then printed as null.
            try
            {
                result.append( getBucket( key ) );
            }
            catch ( NullPointerException ex )
            {
                result.append( "null" );
            }
            sep = ", ";
        }

        return ( result.toString() );
    }


    @Override
    public double getSize()
    {
        // The sum of all registered sizes, which does not depend on distribute having run.
        return ( CollectionUtils.sumDouble( buckets.values() ) );
    }

}

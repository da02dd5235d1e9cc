// Stand-in for the host framework (com.infodesire.v20): a range with its two bounds, each included or not.
package com.infodesire.v20.util.range;

import java.util.Objects;

public class SimpleRange<T> implements Range<T> {

    private final T low;
    private final boolean lowIncluded;
    private final T high;
    private final boolean highIncluded;

    public SimpleRange( T low, boolean lowIncluded, T high, boolean highIncluded ) {
        this.low = low;
        this.lowIncluded = lowIncluded;
        this.high = high;
        this.highIncluded = highIncluded;
    }

    public T getLowValue() {
        return low;
    }

    public T getHighValue() {
        return high;
    }

    public boolean isLowIncluded() {
        return lowIncluded;
    }

    public boolean isHighIncluded() {
        return highIncluded;
    }

    @SuppressWarnings( "unchecked" )
    private static <T> int compare( T a, T b ) {
        return ( (Comparable<Object>) a ).compareTo( b );
    }

    public boolean isInside( T value ) {
        int toLow = compare( value, low );
        int toHigh = compare( value, high );
        return ( toLow > 0 || ( toLow == 0 && lowIncluded ) ) && ( toHigh < 0 || ( toHigh == 0 && highIncluded ) );
    }

    public boolean overlap( Range<T> other ) {
        // Each must begin before the other ends; at a common bound both must include it.
        int a = compare( low, other.getHighValue() );
        int b = compare( other.getLowValue(), high );
        return ( a < 0 || ( a == 0 && lowIncluded && other.isHighIncluded() ) )
            && ( b < 0 || ( b == 0 && other.isLowIncluded() && highIncluded ) );
    }

    public boolean trueOverlap( Range<T> other ) {
        return compare( low, other.getHighValue() ) < 0 && compare( other.getLowValue(), high ) < 0;
    }

    public Ranges<T> cutOut( Range<T> other ) {
        Ranges<T> result = new Ranges<T>();
        if( !overlap( other ) ) {
            result.add( this );
            return result;
        }
        int lows = compare( low, other.getLowValue() );
        if( lows < 0 || ( lows == 0 && lowIncluded && !other.isLowIncluded() ) ) {
            result.add( new SimpleRange<T>( low, lowIncluded, other.getLowValue(), !other.isLowIncluded() ) );
        }
        int highs = compare( high, other.getHighValue() );
        if( highs > 0 || ( highs == 0 && highIncluded && !other.isHighIncluded() ) ) {
            result.add( new SimpleRange<T>( other.getHighValue(), !other.isHighIncluded(), high, highIncluded ) );
        }
        return result;
    }

    @Override
    public boolean equals( Object o ) {
        if( !( o instanceof SimpleRange ) ) {
            return false;
        }
        SimpleRange<?> other = (SimpleRange<?>) o;
        return Objects.equals( low, other.low ) && Objects.equals( high, other.high )
            && lowIncluded == other.lowIncluded && highIncluded == other.highIncluded;
    }

    @Override
    public int hashCode() {
        return Objects.hash( low, high, lowIncluded, highIncluded );
    }

    @Override
    public String toString() {
        return ( lowIncluded ? "[" : "(" ) + low + ", " + high + ( highIncluded ? "]" : ")" );
    }

}

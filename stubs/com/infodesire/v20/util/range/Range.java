// Stand-in for the host framework (com.infodesire.v20): a range of values between a low and a high bound.
package com.infodesire.v20.util.range;

public interface Range<T> {

    T getLowValue();

    T getHighValue();

    boolean isLowIncluded();

    boolean isHighIncluded();

    /** True when value lies in the range. */
    boolean isInside( T value );

    /** True when the two ranges share at least one value. */
    boolean overlap( Range<T> other );

    /** True when the two ranges share more than a single bound value. */
    boolean trueOverlap( Range<T> other );

    /** The parts of this range outside other: none, one or two ranges. */
    Ranges<T> cutOut( Range<T> other );

}

// Stand-in for the host framework (com.infodesire.v20): a key of several comparable parts, ordered by the first part, then the next.
package com.infodesire.v20.util;

@SuppressWarnings( { "rawtypes", "unchecked" } )
public class SimpleCompoundComparable extends SimpleCompoundKey implements Comparable {

    public SimpleCompoundComparable( Comparable... parts ) {
        super( (Object[]) parts );
    }

    public Comparable getComparable( int index ) {
        return (Comparable) parts[ index ];
    }

    public int compareTo( Object o ) {
        SimpleCompoundComparable other = (SimpleCompoundComparable) o;
        for( int i = 0; i < Math.min( parts.length, other.parts.length ); i++ ) {
            int result = ComparableUtils.compare( getComparable( i ), other.getComparable( i ) );
            if( result != 0 ) {
                return result;
            }
        }
        return parts.length - other.parts.length;
    }

}

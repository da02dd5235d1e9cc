// Stand-in for the host framework (com.infodesire.v20): collection helpers.
package com.infodesire.v20.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.util.time.PersonDayTime;
import com.infodesire.v20.util.time.PureDate;

public class CollectionUtils {

    /** The items joined by the separator, each shown by toString(). */
    public static String toString( Iterator<?> items, String separator ) {
        StringBuilder text = new StringBuilder();
        while( items.hasNext() ) {
            text.append( items.next() );
            if( items.hasNext() ) {
                text.append( separator );
            }
        }
        return text.toString();
    }

    public static String toString( Iterable<?> items, String separator ) {
        return toString( items.iterator(), separator );
    }

    /** The items in parts of at most size items, in their order. */
    public static <T> List<Collection<T>> split( Collection<T> items, int size ) {
        List<Collection<T>> parts = new ArrayList<Collection<T>>();
        List<T> part = null;
        for( T item : items ) {
            if( part == null || part.size() == size ) {
                part = new ArrayList<T>();
                parts.add( part );
            }
            part.add( item );
        }
        return parts;
    }

    /** The sum of the numbers; null items count as 0. */
    public static double sumDouble( Collection<? extends Number> numbers ) {
        double sum = 0;
        for( Number number : numbers ) {
            sum += number == null ? 0 : number.doubleValue();
        }
        return sum;
    }

    /**
     * The daily amounts that fall between start and end: a day before or after is left out, and
     * the first and the last day count with the share of the day that lies in the range.
     */
    public static DateList<Double> getAll( DateList<Double> days, PersonDayTime start, PersonDayTime end ) {
        PersonDayTime from = start.normalize();
        PersonDayTime to = end.normalize();
        PureDate first = new PureDate( from.getDay() );
        PureDate last = new PureDate( to.getDay() );
        DateList<Double> result = new DateList<Double>();
        for( Map.Entry<Date, Double> entry : days.entrySet() ) {
            PureDate day = new PureDate( entry.getKey() );
            if( day.before( first ) || day.after( last ) || entry.getValue() == null ) {
                continue;
            }
            double share = ( day.equals( last ) ? to.getPersonTime() : 1.0 )
                - ( day.equals( first ) ? from.getPersonTime() : 0.0 );
            if( share > 0 ) {
                result.put( entry.getKey(), entry.getValue() * share );
            }
        }
        return result;
    }

    /** The sum of the amounts that fall between start and end, as getAll counts them. */
    public static double sumAll( DateList<Double> days, PersonDayTime start, PersonDayTime end ) {
        return sumDouble( getAll( days, start, end ).values() );
    }

}

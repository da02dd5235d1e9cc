/*
 * Defines a fixed, ordered set of day kinds as serializable singletons. Order comes from creation
 * sequence, and deserialization and name lookup both map back to the shared constants.
 */
package de.norvovex.tracking_2;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class DayType implements Comparable, Serializable {


    // Instances

    private final String name;


    private DayType( String name ) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    public String toString() {
        return getName();
    }


    // Sorting

    private static int nextOrdinal = 0;
    /**
     * Each instance takes the next counter value at construction, so the constants get 0 for
     * ANY_DAY through 10 for SUNDAY. Their declaration order defines both sort order and
     * serialized identity.
     */
    private final int ordinal = nextOrdinal++;

    public int compareTo( Object obj ) {
        // Subtracting ordinals orders days by declaration. A non-DayType argument throws
        // ClassCastException.
        return ordinal - ((DayType) obj).ordinal;
    }


    // Constants

    public static final DayType ANY_DAY = new DayType( "AnyDay" );
    /**
     * Reordering these constants changes the ordinals and breaks the match with VALS.
     */
    public static final DayType ACTUAL_DAY = new DayType( "ActualDay" );
    public static final DayType WORK_DAY = new DayType( "WorkDay" );
    public static final DayType HOLIDAY = new DayType( "Holiday" );
    public static final DayType MONDAY = new DayType( "Monday" );
    public static final DayType TUESDAY = new DayType( "Tuesday" );
    public static final DayType WEDNESDAY = new DayType( "Wednesday" );
    public static final DayType THURSDAY = new DayType( "Thursday" );
    public static final DayType FRIDAY = new DayType( "Friday" );
    public static final DayType SATURDAY = new DayType( "Saturday" );
    public static final DayType SUNDAY = new DayType( "Sunday" );


    // Deserialization

    private static final DayType[] VALS = { ANY_DAY, ACTUAL_DAY, WORK_DAY, HOLIDAY,
                                            MONDAY, TUESDAY, WEDNESDAY, THURSDAY,
         FRIDAY, SATURDAY, SUNDAY };

    /**
     * Swaps a deserialized copy for the constant with the same ordinal, so identity comparison
     * keeps working. VALS must list the constants in declaration order.
     */
    private Object readResolve() throws ObjectStreamException {
        return VALS[ordinal];
    }


    /**
     * Exact, case-sensitive match on the name: "Monday" returns MONDAY, while "monday" throws
     * ClassNotFoundException.
     */
    public static DayType forName( String name ) throws ClassNotFoundException {
        for ( int i = 0; i < VALS.length; i++ ) {
            if ( VALS[i].name.equals( name ) ) {
                return VALS[i];
            }
        }
        throw new ClassNotFoundException( "Invalid day type name: '" + name + "'" );
    }


}

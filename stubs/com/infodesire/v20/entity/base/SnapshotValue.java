// Stand-in for the host framework (com.infodesire.v20): one captured property value of a snapshot entity.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Holds a copy of one value as it was when captured. Dates and collections are copied, so later
 * changes to the original object do not reach the snapshot.
 */
public class SnapshotValue {


    private Object value;


    public SnapshotValue( Object value ) {
        if ( value instanceof Date ) {
            this.value = new Date( ( (Date) value ).getTime() );
        }
        else if ( value instanceof Collection ) {
            this.value = new ArrayList( (Collection) value );
        }
        else {
            this.value = value;
        }
    }


    /**
     * A value captured from null counts as unset.
     */
    public boolean isNull() {
        return value == null;
    }


    public String stringValue() {
        if ( value == null ) {
            return null;
        }
        if ( value instanceof Entity ) {
            return ( (Entity) value ).getId();
        }
        return value.toString();
    }


    public Date dateValue() {
        if ( value instanceof Date ) {
            return SimpleNamedDataSupport.midnight( (Date) value );
        }
        return null;
    }


    public Date dateTimeValue() {
        if ( value instanceof Date ) {
            return new Date( ( (Date) value ).getTime() );
        }
        return null;
    }


    public boolean booleanValue() {
        if ( value instanceof Boolean ) {
            return ( (Boolean) value ).booleanValue();
        }
        if ( value instanceof Number ) {
            return ( (Number) value ).doubleValue() != 0;
        }
        return value != null && ( value.toString().equalsIgnoreCase( "true" ) || value.toString().equals( "1" ) );
    }


    public double doubleValue() {
        return doubleOf( value );
    }


    /** A number as it is, a text parsed (0 if it is none), else 0. */
    static double doubleOf( Object value ) {
        if ( value instanceof Number ) {
            return ( (Number) value ).doubleValue();
        }
        if ( value instanceof String ) {
            try {
                return Double.parseDouble( ( (String) value ).trim() );
            }
            catch ( NumberFormatException ex ) {
                return 0;
            }
        }
        return 0;
    }


    public int intValue() {
        return (int) Math.round( doubleValue() );
    }


    public Entity entityValue() {
        if ( value instanceof Entity ) {
            return (Entity) value;
        }
        return null;
    }


    public Collection collectionValue() {
        if ( value instanceof Collection ) {
            return new ArrayList( (Collection) value );
        }
        return null;
    }


    @Override
    public String toString() {
        return String.valueOf( value );
    }


}

// Stand-in for the host framework (com.infodesire.v20): named data held in memory, for an entity not yet stored.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.entity.Entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the values in a map. Dates and collections are copied in and out, so the caller's objects
 * are not shared.
 */
public class SimpleNamedDataSupport implements NamedDataSupport {


    private Map<String, Object> values = new LinkedHashMap<String, Object>();


    public SimpleNamedDataSupport() {
    }


    public String stringValue( String key ) {
        Object value = values.get( key );
        if ( value == null ) {
            return null;
        }
        if ( value instanceof Entity ) {
            return ( (Entity) value ).getId();
        }
        return value.toString();
    }


    public Date dateValue( String key ) {
        Date date = dateTimeValue( key );
        if ( date == null ) {
            return null;
        }
        return midnight( date );
    }


    public Date dateTimeValue( String key ) {
        Object value = values.get( key );
        if ( value instanceof Date ) {
            return new Date( ( (Date) value ).getTime() );
        }
        return null;
    }


    public boolean booleanValue( String key ) {
        Object value = values.get( key );
        if ( value instanceof Boolean ) {
            return ( (Boolean) value ).booleanValue();
        }
        if ( value instanceof Number ) {
            return ( (Number) value ).doubleValue() != 0;
        }
        if ( value instanceof String ) {
            String text = ( (String) value ).trim();
            return text.equalsIgnoreCase( "true" ) || text.equals( "1" );
        }
        return false;
    }


    public double doubleValue( String key ) {
        return SnapshotValue.doubleOf( values.get( key ) );
    }


    public Entity entityValue( String key ) {
        Object value = values.get( key );
        if ( value instanceof Entity ) {
            return (Entity) value;
        }
        return null;
    }


    public Collection collectionValue( String key ) {
        Object value = values.get( key );
        if ( value instanceof Collection ) {
            return new ArrayList( (Collection) value );
        }
        return null;
    }


    public void setValue( String key, Object value ) {
        if ( value == null ) {
            values.remove( key );
        }
        else if ( value instanceof Date ) {
            values.put( key, new Date( ( (Date) value ).getTime() ) );
        }
        else if ( value instanceof Collection ) {
            values.put( key, new ArrayList( (Collection) value ) );
        }
        else {
            values.put( key, value );
        }
    }


    public boolean getNull( String key ) {
        return values.get( key ) == null;
    }


    public void setNull( String key ) {
        values.remove( key );
    }


    public Set<String> getKeys() {
        return values.keySet();
    }


    /**
     * Raw access for copying into a document: the value as stored.
     */
    public Object getObject( String key ) {
        return values.get( key );
    }


    static Date midnight( Date date ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        calendar.set( Calendar.HOUR_OF_DAY, 0 );
        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );
        return calendar.getTime();
    }


    @Override
    public String toString() {
        return values.toString();
    }


}

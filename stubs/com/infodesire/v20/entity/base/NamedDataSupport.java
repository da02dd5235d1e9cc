// Stand-in for the host framework (com.infodesire.v20): the named data an entity keeps its properties in.
package com.infodesire.v20.entity.base;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;
import java.util.Date;

/**
 * Values under string keys. An unset key reads as null, false or 0 by the type asked for.
 */
public interface NamedDataSupport {

    String stringValue( String key );

    /**
     * The date of the value, at midnight.
     */
    Date dateValue( String key );

    /**
     * The date of the value with its time of day.
     */
    Date dateTimeValue( String key );

    boolean booleanValue( String key );

    double doubleValue( String key );

    /**
     * The entity the key refers to.
     *
     * @throws DataNotFoundException if the reference points to nothing stored
     */
    Entity entityValue( String key ) throws DataNotFoundException;

    Collection collectionValue( String key );

    /**
     * Sets a String, Date, Boolean, Number, Entity or Collection; null unsets the key.
     */
    void setValue( String key, Object value );

    boolean getNull( String key );

    void setNull( String key );
}

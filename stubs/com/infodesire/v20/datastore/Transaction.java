// Stand-in for the host framework (com.infodesire.v20): the transaction of one user action, with its attributes.
package com.infodesire.v20.datastore;

import java.util.HashMap;
import java.util.Map;

import com.infodesire.v20.application.Application;

/**
 * The transaction of one user action; code keeps objects in it for the rest of the action.
 */
public class Transaction {

    private final Application application;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Transaction( Application application ) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Object get( String key ) {
        return attributes.get( key );
    }

    public void put( String key, Object value ) {
        attributes.put( key, value );
    }
}

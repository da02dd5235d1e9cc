// Stand-in for the host framework (com.infodesire.v20): the preferences of the current user, kept by name.
package com.infodesire.v20.userpref;

import java.util.HashMap;
import java.util.Map;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;

public class UserPreferences {

    private static final Map<Application, UserPreferences> instances = new HashMap<Application, UserPreferences>();

    private final Map<String, Value> values = new HashMap<String, Value>();

    public static synchronized UserPreferences getInstance( Application application ) {
        return instances.computeIfAbsent( application, a -> new UserPreferences() );
    }

    /** The value kept under name, or null. */
    public Value get( String name ) {
        return values.get( name );
    }

    public void set( String name, Value value ) {
        values.put( name, value );
    }

}

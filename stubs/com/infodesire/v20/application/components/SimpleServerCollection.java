// Stand-in for the host framework (com.infodesire.v20): a named collection defined by server code.
package com.infodesire.v20.application.components;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

/**
 * A named collection filled by code; it is registered under its name, so the application's
 * collection manager hands out its entries.
 */
public class SimpleServerCollection {

    private final String name;
    private final ValueList values = new ValueList();

    public SimpleServerCollection( ServerCollectionManager manager, String name ) {
        this.name = name;
        manager.register( name, values );
    }

    public String getName() {
        return name;
    }

    public void add( Value value ) {
        values.add( value );
    }
}

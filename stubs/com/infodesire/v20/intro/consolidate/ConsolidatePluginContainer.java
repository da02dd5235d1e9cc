// Stand-in for the host framework (com.infodesire.v20): keeps the plugins that feed the appointments overview.
package com.infodesire.v20.intro.consolidate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A component of the application; plugins are kept in the order they registered, each once.
 */
public class ConsolidatePluginContainer {


    private List<Object> plugins = new ArrayList<Object>();


    public ConsolidatePluginContainer() {
    }


    public synchronized void registerPlugin( Object plugin ) {
        if ( plugin != null && !plugins.contains( plugin ) ) {
            plugins.add( plugin );
        }
    }


    public synchronized List<Object> getPlugins() {
        return Collections.unmodifiableList( new ArrayList<Object>( plugins ) );
    }


}

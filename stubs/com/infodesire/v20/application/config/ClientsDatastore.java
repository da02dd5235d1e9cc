// Stand-in for the host framework (com.infodesire.v20): the configuration documents of the clients.
package com.infodesire.v20.application.config;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ConfigDatastore;

/**
 * The configuration documents of the clients (datastore "Clients"), e.g. TimeTracker/Default.
 */
public class ClientsDatastore extends ConfigDatastore {

    public ClientsDatastore( Application application ) {
        super( application );
    }

    protected String getDatastoreName() {
        return "Clients";
    }
}

// Stand-in for the host framework (com.infodesire.v20): the base of modules made from a configuration.
package com.infodesire.v20.application.components.impl;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.document.Document;

/**
 * A module made from its configuration. Its name is its class's simple name. It does not
 * watch documents: insert, update and delete leave them alone unless a subclass says otherwise.
 */
public abstract class SimpleModule implements Module {

    protected Application application;

    protected Object config;

    public SimpleModule( Application application, Object config ) {
        this.application = application;
        this.config = config;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public void insert( Document document ) {
    }

    public void update( Document document ) {
    }

    public void delete( Document document ) {
    }
}
